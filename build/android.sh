#!/bin/sh
# Android build steps Maven has no plugin for (packaging jar):
# the classes of each AAR onto the class path, R from src/main/res and the AARs' res by aapt,
# and the resource APK and test config Robolectric reads.
# $1: the framework resources aapt links against.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/android
resdirs=""
# library classes that stubs/android stands in for stay out of target/classes
replaced=$(cd stubs/android && find . -name '*.java' | sed 's|^\./||; s|\.java$||' \
  | while read -r c; do printf '%s.class %s$*.class ' "$c" "$c"; done)
packages="com.galrinex.sdk"
for aar in $t/aar/main/*.aar; do
  d=$t/android/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  fi
  if [ -f "$d/classes.jar" ]; then
    set -f
    unzip -qo "$d/classes.jar" -d $t/classes -x $replaced 2>/dev/null || [ $? -eq 11 ]
    set +f
  fi
  [ -d "$d/res" ] && resdirs="$resdirs -S $d/res"
  if [ -s "$d/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for aar in $t/aar/test/*.aar; do
  [ -e "$t/aar/main/$(basename "$aar")" ] && continue
  d=$t/android/test-$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d $t/test-classes
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res $resdirs $assets --extra-packages "$packages" \
  -J $t/generated-sources/r -F $t/android/resources.ap_
# the checked-in Manifest.java stands for the one aapt writes
rm -f $t/generated-sources/r/com/zalvizo/vmcare/Manifest.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$t/android/resources.ap_
android_custom_package=com.zalvizo.vmcare
PROPS
