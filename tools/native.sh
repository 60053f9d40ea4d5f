#!/usr/bin/env bash
# Builds the stand-in native library stubs/native/ypw.c into <buildDir>/native/libypw.so with the JDK's JNI headers,
# stubs/native/imagepipeline.c (Fresco's native memory) into libimagepipeline.so, and stubs/native/system.c
# (Shadowsocks' daemon launcher) into libsystem.so.
# Usage: native.sh <buildDir>   (JAVA_HOME: a JDK; found from javac when unset)
set -euo pipefail
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$1/native"
for lib in ypw imagepipeline system; do
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o "$1/native/lib$lib.so" "$(dirname "$0")/../stubs/native/$lib.c"
done
