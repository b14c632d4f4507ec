#!/usr/bin/env bash
# Builds what the Android toolchain would: unpacks the AARs given as one path list ($1) onto the
# class path, makes R and the resource APK with aapt, and tells Robolectric where they are.
set -euo pipefail
target=target
rm -rf "$target/aars" "$target/generated-sources/r" "$target/android"
mkdir -p "$target/aars" "$target/generated-sources/r" "$target/android" "$target/classes/com/android/tools"
res=(-S src/main/res)
assets=(-A src/main/assets)
pkgs=()
IFS=: read -ra aars <<< "${1:-}"
for aar in "${aars[@]}"; do
    [ -f "$aar" ] || continue
    dir="$target/aars/$(basename "$aar" .aar)"
    unzip -qqo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes" -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
        # aapt1 reads ids only in their long form.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -f "$target/classes/module-info.class"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
    ${extra:+--extra-packages "$extra"} -J "$target/generated-sources/r" -F "$target/android/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/android/resources.ap_
android_custom_package=com.zenlavex.hdvideo.hotvideos.videodownloader
PROPS
