#!/bin/bash
# Compiles the app's resources with those of every AAR, makes R.java for each package and the resource APK.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/assets
RES=(-S src/main/res -S stubs/rangebar/res); PKGS=()
for a in $T/aar/*.aar; do d=$T/aar/$(basename $a .aar); [ -d $d ] || unzip -qo $a -d $d; done
for d in $T/aar/*/; do
  # Library assets go into the app's, as Android's asset merger puts them (fonts of the time picker).
  if [ -d $d/assets ]; then cp -r $d/assets/. $T/assets/; fi
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  # The old support library's resources clash with AndroidX's of the same names: its packages get
  # an R of AndroidX's resources instead.
  if [[ $p == android.support.* ]]; then PKGS+=($p)
  elif [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then RES+=(-S $d/res); [ -n "$p" ] && PKGS+=($p); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -A $T/assets \
  --extra-packages $(IFS=:; echo "${PKGS[*]}") -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
P
