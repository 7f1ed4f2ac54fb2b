#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support AARs, makes R with Debian's aapt,
# the AIDL interfaces with aidl and the proto messages with protoc, and writes the file
# through which Robolectric finds the app's resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r \
  $T/generated-sources/aidl $T/generated-sources/proto $T/aar-x

# unpack each AAR once; its classes go to classes/ (test-only ones to test-classes/)
res_args=() pkgs=()
unpack() { # aar, class output dir
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  fi
  # (exit 11: a jar that holds nothing but META-INF)
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for a in $T/aar/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aar/*.aar; do
  [ -f "$T/aar/$(basename "$a")" ] || unpack "$a" $T/test-classes
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/qkpay.ap_

if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' -print0 |
    xargs -0 -r -n1 aidl -Isrc/main/aidl -o$T/generated-sources/aidl
fi
if [ -d src/main/proto ]; then
  protoc -Isrc/main/proto --java_out=lite:$T/generated-sources/proto src/main/proto/*.proto
fi

{
  echo "android_resource_apk=$PWD/$T/qkpay.ap_"
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  [ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets"
  echo "android_custom_package=com.qk365.qkpay"
} > $T/test-classes/com/android/tools/test_config.properties
