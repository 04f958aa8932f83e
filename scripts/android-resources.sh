#!/usr/bin/env bash
# Unpacks the Android libraries (aars) into the build's classes, runs Debian's aapt on the app's
# manifest and resources (with each aar's res/), and tells Robolectric where they are.
# Usage: android-resources.sh BUILD_DIR   (run by Maven in generate-sources)
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/aar-unpacked" "$build/generated-sources/r" "$build/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$build"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$build/aar-unpacked/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$build/classes"
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -J "$build/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" -I "$framework" -F "$build/resources.ap_"
# the project keeps its own com/drarotro/Manifest.java
rm -f "$build/generated-sources/r/com/drarotro/Manifest.java"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.drarotro
PROPS
