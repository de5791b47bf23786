#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aar: their classes go into this module's
# jar, and Debian's aapt makes R for the app and for each library package, and the binary
# resources that Robolectric loads (named in com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")"
t=target pkgs= res=
for a in $t/aar/*.aar; do
  d=${a%.aar}
  rm -rf $d && unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  if [ -d $d/res ]; then
    grep -rl '<id name' $d/res | xargs -r sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g'
    res="$res -S $d/res"
  fi
done
mkdir -p $t/r $t/classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r --extra-packages ${pkgs#:} -F $t/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.torsarel\n' \
  $(realpath ../src/main/AndroidManifest.xml $t/app.ap_) > $t/classes/com/android/tools/test_config.properties
