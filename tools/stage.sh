#!/usr/bin/env bash
# Staged build: links every source of src/main/java and stubs/ into <build>/staged, and of src/test/java
# into <build>/staged-test, except the files listed in tools/excluded.txt (path relative to src/main/java,
# or to src/test/java behind "test/"; then TAB and the reason).
# Usage: stage.sh <basedir> <build-dir>
set -euo pipefail
BASE=$1 BUILD=$2
cut -f1 "$BASE/tools/excluded.txt" 2>/dev/null | sed '/^$/d' | sort -u > "$BUILD/excluded.list" || true
stage() { # <source root> <out dir> <prefix in excluded.txt>
  rm -rf "$2" && mkdir -p "$2"
  [ -d "$1" ] || return 0
  (cd "$1" && find . -name '*.java' -o -name '*.kt') | sed "s|^\./|$3|" | sort | comm -23 - "$BUILD/excluded.list" \
    | sed "s|^$3||" | while read -r f; do mkdir -p "$2/$(dirname "$f")"; ln -s "$1/$f" "$2/$f"; done
}
stage "$BASE/src/main/java" "$BUILD/staged" ""
stage "$BASE/src/test/java" "$BUILD/staged-test" "test/"
(cd "$BASE/stubs" && find . -name '*.java') | sed 's|^\./||' | while read -r f; do
  mkdir -p "$BUILD/staged/$(dirname "$f")"; ln -s "$BASE/stubs/$f" "$BUILD/staged/$f"; done
