#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR/apklib dependencies that Maven copied into
# target/, runs Debian's aapt over the app's manifest, res/ and assets/ to make R.java and the
# resource apk, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/tmp" "$t/aar-res"

unpack_classes() { # aar, destination
  local work; work=$(mktemp -d)
  unzip -q -o "$1" -d "$work"
  [ -f "$work/classes.jar" ] && unzip -q -o "$work/classes.jar" -d "$2"
  for j in "$work"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  if [ -d "$work/res" ]; then
    rm -rf "$t/aar-res/$(basename "$1" .aar)"; mv "$work/res" "$t/aar-res/$(basename "$1" .aar)"
  fi
  rm -rf "$work"
}

for a in "$t"/aars/*.aar; do unpack_classes "$a" "$t/classes"; done
for a in "$t"/test-aars/*.aar; do [ -f "$a" ] && unpack_classes "$a" "$t/test-classes"; done
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"

# Pull-to-refresh ships as an apklib: its sources and res/. Two of its classes use
# android.util.FloatMath, which is gone since API 23, and nothing here uses them.
rm -rf "$t/pulltorefresh"; mkdir -p "$t/pulltorefresh"
unzip -q -o "$t"/aars/library-*.apklib -d "$t/pulltorefresh"
rm -f "$t"/pulltorefresh/src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java \
      "$t"/pulltorefresh/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" \
  -S "$(ls -d "$t"/aar-res/appcompat-v7-*)" \
  -S "$t/pulltorefresh/res" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:com.handmark.pulltorefresh.library \
  -J "$t/generated-sources/r" -F "$t/app.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.torrero.driving
CFG
