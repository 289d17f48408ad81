#!/usr/bin/env bash
# The Android part of the build, run by Maven (exec-maven-plugin) before compiling:
# unpacks the AARs that the dependency plugin copied, puts their classes.jar into the class
# output (main ones into target/classes, test ones into target/test-classes), compiles the app's
# res/ with each AAR's res/ through Debian's aapt into R.java and resources.ap_, and tells
# Robolectric where those are.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

res_args=()
packages=()
for kind in main test; do
    classes="$target/classes"
    [ "$kind" = test ] && classes="$target/test-classes"
    mkdir -p "$classes"
    for aar in "$target/aars/$kind"/*.aar; do
        dir="$target/aar/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        (cd "$classes" && jar xf "$dir/classes.jar")
        if [ "$kind" = main ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${res_args[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=fb.video.downloader.plus
EOF
