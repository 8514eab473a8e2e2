#!/usr/bin/env bash
# Build step that Maven runs (generate-sources), from the project's root:
# unpacks the AARs that maven-dependency-plugin copied (their classes onto the class paths),
# makes R and the resource package with aapt, writes Robolectric's test_config.properties,
# and builds the native stand-ins in stubs/native/ with gcc.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/native

unpack() { # aar, classes dir
  local d=$T/aar/$(basename "$1" .aar)
  rm -rf "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || true
  done
  echo "$d"
}

res=(); pkgs=()
for a in $T/aars/*.aar; do
  d=$(unpack "$a" $T/classes)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $T/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$a")" ] || unpack "$a" $T/test-classes >/dev/null
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" -F $T/controller.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/controller.ap_
android_custom_package=belrenor.castbox.controller
PROPS

if [ -d stubs/native ]; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  for lib in $(cat stubs/native/libraries); do
    src=stubs/native/$lib.c; [ -f "$src" ] || src=stubs/native/empty.c
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -Istubs/native -o $T/native/lib$lib.so "$src" -lpthread -lz
  done
fi
