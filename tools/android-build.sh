#!/usr/bin/env bash
# Does for Maven what Android's Gradle plugin would: unpacks the AARs that the
# dependency plugin copied into target/aar, links every resource with Debian's
# aapt into target/resources.ap_ and the libraries' R classes, and tells
# Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d node_modules/@capacitor/android ] || npm ci --no-audit --no-fund
cap=node_modules/@capacitor/android/capacitor/src/main
out=$PWD/target
rm -rf "$out/aar/unpacked" "$out/generated-sources/r"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=(-S src/main/res -S "$cap/res")
packages=com.getcapacitor.android
for scope in main test; do
    classes=$out/classes
    [ $scope = test ] && classes=$out/test-classes
    for aar in "$out/aar/$scope"/*.aar; do
        dir=$out/aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
        done
        if [ $scope = main ]; then
            packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
            if [ -d "$dir/res" ]; then
                # aapt v1 knows no <id name="x"/> shorthand.
                find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
                res+=(-S "$dir/res")
            fi
        fi
    done
done
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -A "$cap/assets" -J "$out/generated-sources/r" -F "$out/resources.ap_"
# These two R classes are checked in under src/main/java.
rm -f "$out/generated-sources/r/win/kuub/varta/R.java" "$out/generated-sources/r/androidx/viewpager/R.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=win.kuub.varta
PROPS
