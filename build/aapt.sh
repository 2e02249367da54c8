#!/bin/bash
# Unpacks every AAR: main ones into target/classes (their res/ go to aapt), test ones into target/test-classes.
# Then aapt makes R (final ids) and the resource apk, and Robolectric's test_config.properties points at them.
set -e
T=target; mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(-S src/main/res); PKGS=()
unpack() { # $1 aar, $2 classes dir
  local d=${1%.aar}; mkdir -p $d; unzip -qo $1 -d $d
  [ -f $d/classes.jar ] && (cd $2 && unzip -qo $OLDPWD/$d/classes.jar -x 'META-INF/*')
  for j in $d/libs/*.jar; do [ -f $j ] && (cd $2 && unzip -qo $OLDPWD/$j -x 'META-INF/*'); done
  true
}
for a in $T/aars/*.aar; do
  unpack $a $T/classes; d=${a%.aar}
  [ -d $d/res ] && RES+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ -f $d/R.txt ] && [ -s $d/R.txt ] && PKGS+=($p)
done
for a in $T/test-aars/*.aar; do [ -f $a ] && [ ! -f $T/aars/$(basename $a) ] && unpack $a $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $(IFS=:; echo "${PKGS[*]}") -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.velvero
P
