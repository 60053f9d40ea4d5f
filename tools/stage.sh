#!/usr/bin/env bash
# Staged build: links every source of src/main/java and stubs/ into <build>/staged,
# except the files listed in tools/excluded.txt (path relative to src/main/java, TAB, reason).
# Usage: stage.sh <basedir> <build-dir>
set -euo pipefail
BASE=$1 OUT=$2/staged
rm -rf "$OUT" && mkdir -p "$OUT"
cut -f1 "$BASE/tools/excluded.txt" 2>/dev/null | sed '/^$/d' | sort -u > "$2/excluded.list" || true
for root in "$BASE/src/main/java" "$BASE/stubs"; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -name '*.java' -o -name '*.kt') | sed 's|^\./||' | sort \
    | { if [ "$root" = "$BASE/src/main/java" ]; then comm -23 - "$2/excluded.list"; else cat; fi; } \
    | while read -r f; do mkdir -p "$OUT/$(dirname "$f")"; ln -s "$root/$f" "$OUT/$f"; done
done
