#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths and has
# Debian's aapt make R (the app's and each library's) and the resource apk that Robolectric reads.
set -euo pipefail
framework_res=$1
target=target
unpacked=$target/aar/unpacked
rm -rf "$unpacked" && mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_dirs=()
packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" && rm -rf "$classes/META-INF"
    [ "$scope" = main ] || continue
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.player.musicwithoutdown
PROPS
