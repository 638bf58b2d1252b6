#!/usr/bin/env bash
# Runs Debian's aapt over the app's resources and those of the unpacked AARs (target/aars, from
# maven-dependency-plugin, each unpacked here; the build directory is the second argument): writes R.java for the app and each library package, and the resources
# apk that Robolectric loads. The AARs' classes.jar are unpacked into target/classes.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
top=$PWD
out=${2:-$top/target}
mkdir -p "$out/classes" "$out/generated-sources/r"

res=(-S src/main/res)
packages=()
for file in "$out"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    if unzip -Z1 "$aar/classes.jar" 2>/dev/null | grep '\.class$' >/dev/null; then
        unzip -qo "$aar/classes.jar" '*.class' -d "$out/classes"
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework_res" \
    ${extra:+--extra-packages "$extra"} \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The first commit holds Manifest.java itself.
rm -f "$out/generated-sources/r/jbit/lazizpizza/Manifest.java"

# Robolectric's binary resource mode reads this from the test class path.
mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=jbit.lazizpizza
PROPS
