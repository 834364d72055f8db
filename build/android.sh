#!/bin/bash
# Android part of the Maven build (generate-sources): unpacks the AARs that copy-dependencies put
# in $B/aars (classes into target/classes, test AARs into target/test-classes), links src/main/res
# and the AARs' res with Debian's aapt (R.java's ids kept through a generated public.xml), writes
# Robolectric's test_config.properties and builds the native stand-in libhellocpp.
set -e
B=${1:-target}
cd "$(dirname "$0")/.."
ROOT=$(pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/aar" "$B/generated-sources/aapt" "$B/gen-res/values" "$B/native"
RES_ARGS=(-S src/main/res -S "$B/gen-res")
PACKAGES=()
unpack() { # aar, class output dir
  local dir="$B/aar/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; }
    done
  fi
  if [ "$2" = "$B/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$B"/aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$B/classes"; done
for aar in "$B"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$B/test-classes"; done
python3 build/public_xml.py src/main/java/com/galledex/iball/R.java "$B/gen-res/values/public.xml" "${RES_ARGS[@]}"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -I "$FRAMEWORK" \
  -J "$B/generated-sources/aapt" ${EXTRA:+--extra-packages "$EXTRA"} -F "$B/iball.ap_"
# The first commit's R.java stays the app's R; aapt's R serves the library packages only.
rm -f "$B/generated-sources/aapt/com/galledex/iball/R.java"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$B" && pwd)/iball.ap_
android_custom_package=com.galledex.iball
PROPS
if [ -f stubs/native/hellocpp.c ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$B/native/libhellocpp.so" stubs/native/hellocpp.c
fi
