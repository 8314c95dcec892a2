#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack the AARs that copy-dependencies left in target/aars,
# put their classes on the class paths, and run Debian's aapt over the app's and the libraries'
# resources, making R for each package and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r && mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/test-config/com/android/tools
res=() pkgs=()
for aar in $t/aars/test/*.aar; do
    name=$(basename "$aar" .aar); d=$t/aar/$name
    unzip -qo "$aar" -d "$d"
    # AARs also in the main set go to target/classes, test-only ones (androidx.test) to test-classes
    out=$t/test-classes; [ -f "$t/aars/main/$name.aar" ] && out=$t/classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -s "$jar" ] && unzip -qo "$jar" -d $out || true; done
    [ "$out" = $t/classes ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ]; then
        # aapt 1 rejects the short form <id name="x"/> and the API 31 attribute android:lStar
        find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' -e 's/android:lStar=/lStar=/' {} +
        res+=(-S "$d/res")
    fi
    if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/app.ap_
cat > $t/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.mx.brirarix
PROPS
