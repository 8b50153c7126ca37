#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each AAR's classes on the class path and links the resources with aapt.
set -eu
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"
res=(-S src/main/res)
for aar in "$t"/aars/*/*.aar; do
  dir=${aar%.aar}
  unzip -q -o "$aar" -d "$dir"
  out=$t/classes
  [[ $aar == */test/* ]] && out=$t/test-classes
  [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$out"
  [[ -d $dir/res ]] || continue
  # the first -S wins: the app's res, then appcompat's, then the others
  if [[ $aar == *appcompat* ]]; then res=("${res[@]:0:2}" -S "$dir/res" "${res[@]:2}"); else res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J "$t/generated-sources/r" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.google.android.gms.common \
  -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=com.quabera.godgreece
PROPS
