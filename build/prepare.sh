#!/bin/sh
# Build step run by Maven at generate-sources (there is no Android Gradle plugin here):
# unpacks the classes of the AARs that copy-dependencies put in target/aar onto the class paths,
# then has Debian's aapt make R (for the app and for each library whose resources it merges)
# and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
top=$(pwd)
out=target/aar-unpacked
rm -rf "$out"
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r target/android \
    target/test-classes/com/android/tools
res=""
packages=""
for aar in $(cd target/aar/test && find * -name '*.aar' | sort); do
    dir="$out/$(echo "$aar" | tr '/' '_')"
    unzip -q -o "target/aar/test/$aar" -d "$dir"
    classes=target/test-classes
    if [ -f "target/aar/main/$aar" ]; then
        classes=target/classes
        if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
            res="$res -S $dir/res"
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            packages="$packages${packages:+:}$package"
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$classes"
        fi
    done
done
rm -rf target/classes/META-INF target/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $res -A src/main/assets --extra-packages "$packages" \
    -J target/generated-sources/r -F target/android/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/android/resources.ap_
android_custom_package=com.jallavex.app
PROPS
