#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path, links the app's and the AARs' resources with
# Debian's aapt into R and a resource APK, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
R_DIR=$T/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $R_DIR $T/aar-res src/main/assets
res_args=() packages=()
for file in $T/aar/*.aar; do
  name=$(basename "$file" .aar) aar=$T/aar/$name/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  case "$name" in monitor|espresso-idling-resource) out=$T/test-classes;; *) out=$T/classes;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"
  done
  [ "$out" = $T/classes ] && [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] || continue
  rm -rf "$T/aar-res/$name" && cp -r "$aar"res "$T/aar-res/$name"
  # Debian's aapt predates the <id name="x"/> tag.
  find "$T/aar-res/$name" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res_args+=(-S "$T/aar-res/$name")
  packages+=("$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $R_DIR -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.telrevan.app
PROPS
