#!/usr/bin/env bash
# Called by Maven with the ':'-joined AAR dependencies: unpacks each into target/aar, puts its classes
# into target/classes, generates R for the app and each AAR package with Debian's aapt, and writes the
# test_config.properties from which Robolectric reads the manifest and the resources.
set -e
cd "$(dirname "$0")"
out=$PWD/target
rm -rf "$out/aar" "$out/r"
mkdir -p "$out/aar" "$out/classes" "$out/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in ${1//:/ }; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=($(grep -o ' package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" -F "$out/resources.ap_" \
    --extra-packages "$extra"
javac -nowarn -d "$out/classes" $(find "$out/r" -name R.java)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=valvadex.ai_mediosg7.RadioRecuerdo
END
