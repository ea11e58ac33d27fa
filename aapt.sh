#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs' classes onto the class paths,
# makes R with aapt from src/main/res and the AARs' res, and tells Robolectric where they are.
set -e
B=$1
unpack() {
  mkdir -p "$B/$2"
  for a in "$B"/aar/$1/*.aar; do
    [ -f "$a" ] || continue
    d="$B/aar/$1/$(basename "$a" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    if [ -f "$d/classes.jar" ]; then (cd "$B/$2" && jar xf "$d/classes.jar"); fi
  done
}
unpack main classes
unpack test test-classes
RES=
for r in "$B"/aar/main/*/res; do [ -d "$r" ] && RES="$RES -S $r"; done
mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat
mkdir -p "$B/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=qc.ibeacon.com.qc\n' \
  "$B/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > "$B/test-classes/com/android/tools/test_config.properties"
