#!/usr/bin/env bash
# Joins the AARs that Maven copies to target/aar to the build: their classes go to classes/, and
# Debian's aapt links their res/ with src/main/res into R.java and the resource package that
# Robolectric loads (named in com/android/tools/test_config.properties on the test class path).
# The output goes to target/, or to BUILD_DIR when it is set.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
T="$(realpath -m "${BUILD_DIR:-target}")"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=() packages=()
for file in target/aar/*.aar; do
    aar="${file%.aar}"
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$T/classes"; fi
    done
    if [ -d "$aar/res" ]; then res_args+=(-S "$aar/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK_RES" --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.lantaria.yourturntimer
PROPS
