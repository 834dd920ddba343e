#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aars, puts their classes on the class path, and links the app's resources with those
# of the libraries through Debian's aapt, which generates R for the app and for each library.
set -euo pipefail
base=$1
framework=$2
target=$base/target
work=$target/aar
rm -rf "$work" && mkdir -p "$work/ids/values" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar, folder for its classes
    local dir=$work/$(basename "$1" .aar)
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    return 0
}

res_args=() packages=()
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    # aapt v1 takes neither <id name=".."/> nor a format on attributes of the android namespace.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aars/all/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# Forward @id references link only when every id is declared up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$base/src/main/res" "$work"/*/res 2>/dev/null | sort -u \
        | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$work/ids/values/ids.xml"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -S "$work/ids" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.melmerix.imageresizer
PROPS
