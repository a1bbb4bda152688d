#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied, puts their classes on the
# class paths, makes R for the app and for each library package with Debian's aapt, with the
# resources APK, and writes the config through which Robolectric finds them.
# $1: the framework-res.apk to link against.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# $1 an AAR, $2 where its classes go; leaves the unpacked folder in $dir
unpack() {
  dir=${1%.aar}
  rm -rf $dir
  unzip -qo $1 -d $dir
  for jar in $dir/classes.jar $dir/libs/*.jar; do
    if [ -f $jar ]; then unzip -qo $jar -d $2 -x 'META-INF/*'; fi
  done
}

for aar in $T/test-aars/*.aar; do unpack $aar $T/test-classes; done

res=''
packages=''
for aar in $T/aars/*.aar; do
  unpack $aar $T/classes
  if [ -d $dir/res ]; then res="$res -S $dir/res"; fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I "$1" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "${packages#:}"

root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.os8.lockscreen.photo
PROPS
