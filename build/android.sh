#!/usr/bin/env bash
# Android side of the Maven build (run by maven-antrun in generate-sources):
# unpacks the AARs that maven-dependency copied to target/aar and target/aar-test (their classes
# go on the class path), then lets Debian's aapt build R for the app, for baselibrary and for
# every AAR package, and the resource APK that Robolectric reads.
set -euo pipefail
root=$(pwd)
T=$root/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

packages=com.lorratia.liao.baselibrary
res_args=(-S "$root/src/main/res")
for dir in aar aar-test; do
    out=$T/classes; [ $dir = aar-test ] && out=$T/test-classes
    for aar in "$T/$dir"/*.aar; do
        [ -e "$aar" ] || continue
        x=$T/aar-x/$(basename "$aar" .aar)
        if [ ! -d "$x" ]; then
            mkdir -p "$x" && unzip -qo "$aar" -d "$x"
            for jar in "$x"/classes.jar "$x"/libs/*.jar; do
                # unzip says 11 for a jar that holds nothing but META-INF
                [ -e "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
            done
        fi
        [ $dir = aar-test ] && continue
        [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res_args+=(-S "$x/res")
        # an R only for the packages whose classes read their own R
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && [ -f "$x/classes.jar" ] && grep -aq "${pkg//.//}/R\\$" <(unzip -p "$x/classes.jar") \
            && packages=$packages:$pkg
    done
done

assets=$root/src/main/assets
mkdir -p "$assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$T/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -A "$assets" --extra-packages "$packages" -I "$FRAMEWORK" -F "$T/app-resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app-resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.lorratia.liao.conferencelive
PROPS
