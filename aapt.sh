#!/bin/bash
# Unpacks the AAR dependencies and runs Debian's aapt over the app's and the libraries' resources (writes R).
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes target/aar target/generated-sources/r target/test-classes/com/android/tools
res=() pkgs=()
for aar in target/aar-test/*.aar; do
  name=$(basename "$aar" .aar); dir=target/aar/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  out=target/test-classes; [ -f "target/aar-main/$name.aar" ] && out=target/classes
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( */>)#<item type="id" name="\1"\2#g' {} +
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res"); pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    ls src/main/java/${pkg//.//}/R\$*.java >/dev/null 2>&1 || pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" ${extra:+--extra-packages "$extra"} \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.ap_
root=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$root/target/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.miletor.ko
P
