#!/usr/bin/env bash
# Build-time Android glue for a Maven-only (no Gradle, no Android SDK) build.
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# (copy-dependencies, includeTypes=aar) has copied every AAR of the graph to
#   <build>/aars/main/<groupId>.<artifactId>.aar   (compile/provided scope)
#   <build>/aars/test/<groupId>.<artifactId>.aar   (runtime/test scope, e.g. androidx.test:monitor)
# It
#   0. unzips each .aar into a folder of the same name without .aar;
#   1. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes or
#      target/test-classes, which Maven already has on the class paths;
#   2. runs Debian's aapt once over the app res + all AAR res folders, writing
#      R.java for the app package and for every library package (--extra-packages)
#      and the compiled resource apk (resources.ap_, assets included);
#   3. writes com/android/tools/test_config.properties so that Robolectric
#      (binary resources mode) finds manifest, resource apk and package;
#   4. compiles tools/jvm-stubs (android.os.Build$VERSION for the system class loader).
#
# Usage: android-res.sh <build-dir> <manifest> <res-dir> <assets-dir> <framework-res.apk> <package>
set -euo pipefail

BUILD=$1 MANIFEST=$2 RES=$3 ASSETS=$4 FRAMEWORK=$5 PACKAGE=$6
AARS="$BUILD/aars"
GEN="$BUILD/generated-sources/r"
OUT="$BUILD/android"
APK="$OUT/resources.ap_"

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

unjar() { # <jar> <dest dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && jar xf "$1")
  fi
}

# 0. unzip the AARs (only when the .aar is newer than its folder) ---------------
for aar in "$AARS"/main/*.aar "$AARS"/test/*.aar; do
  [ -f "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; unjar "$aar" "$dir"; touch "$dir"
  fi
done

# 1. AAR classes onto the class paths -------------------------------------------
for scope in main test; do
  dest="$BUILD/classes"; [ "$scope" = test ] && dest="$BUILD/test-classes"
  for d in "$AARS/$scope"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unjar "$j" "$dest"
    done
  done
done

# 2. aapt: R.java for app + library packages, and the resource apk -------------
res_args=(-S "$RES")          # app resources first: they win over library ones
asset_args=()
[ -d "$ASSETS" ] && asset_args+=(-A "$ASSETS")
pkgs=()
for d in "$AARS"/main/*/; do
  [ -d "$d" ] || continue
  [ -d "${d}res" ] && res_args+=(-S "${d}res")
  [ -d "${d}assets" ] && asset_args+=(-A "${d}assets")
  # a non-empty R.txt means the library's code references <its package>.R at run time
  if [ -s "${d}R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$PACKAGE" ] && pkgs+=("$p")
  fi
done
pkgs+=(unnamed com.netease.mpay.app.widget)  # code in these packages reads the app R under its own package
pkgs+=(com.fortysevendeg.swipelistview)  # the SwipeListView library's R, whose styleable CustomSwipeListView reads
extra=$(printf '%s\n' ${pkgs[@]+"${pkgs[@]}"} | sed '/^$/d' | sort -u | paste -sd: -)

rm -rf "$GEN" && mkdir -p "$GEN" "$OUT"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  ${extra:+--extra-packages "$extra"} \
  --custom-package "$PACKAGE" \
  -J "$GEN" -F "$APK"

# 3. Robolectric "build system API" config --------------------------------------
cfg="$BUILD/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$PACKAGE
EOF

# 4. JVM-side stub of android.os.Build$VERSION for the test class path (see tools/jvm-stubs)
stubs_src="$(cd "$(dirname "$0")" && pwd)/jvm-stubs"
if [ -d "$stubs_src" ]; then
  rm -rf "$BUILD/jvm-stubs" && mkdir -p "$BUILD/jvm-stubs"
  "${JAVA_HOME:+$JAVA_HOME/bin/}javac" -Xlint:-options --release 8 -d "$BUILD/jvm-stubs" $(find "$stubs_src" -name '*.java')
fi

echo "android-res.sh: R for $PACKAGE${extra:+:$extra}; apk $APK"
