#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# to target/aar (test: all, of which those not in main go to the tests' class path), puts their classes on the class paths, makes R.java and the resource apk with
# aapt, and tells Robolectric where the manifest and resources are.
# Usage: android-build.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt
for scope in main test; do
  classes=$t/classes
  [ $scope = test ] && classes=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    [ $scope = test ] && [ -e $t/aar/main/"${aar##*/}" ] && continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $classes -x 'META-INF/*'
  done
done
res=()
for lib in com.android.support.appcompat-v7 com.android.support.coordinatorlayout com.android.support.support-compat; do
  res+=(-S "$(ls -d $t/aar/main/$lib-*/res)")
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
  -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res[@]}" \
  -J $t/generated-sources/aapt -F $t/newhouse.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/newhouse.ap_
android_custom_package=com.selberel
EOF
