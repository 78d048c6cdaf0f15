#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after the AARs are copied to target/aars:
# puts each AAR's classes on the class path (target/classes), compiles the app's resources and the
# AARs' with Debian's aapt into the resource APK that Robolectric reads, and generates R for the
# app and every library package. aapt numbers resources its own way, so androidx.core's R that it
# makes goes to the test sources, ahead of the committed one when the tests run the app.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r $t/generated-test-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/generated-test-sources/r/androidx/core \
    $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    [ -s "$d/R.txt" ] && pkgs+=("$pkg")
    # The support library's resources clash with androidx's; its names all exist there too.
    case $pkg in android.support.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 19 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
mv $t/generated-sources/r/androidx/core/R.java $t/generated-test-sources/r/androidx/core/
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.fendetro.clubcontrol
PROPS
