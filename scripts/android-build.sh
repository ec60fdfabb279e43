#!/bin/sh
# Build step for Maven (generate-sources): unpacks the AARs that Maven copied into
# target/aar and target/test-aar, puts their classes on the class paths, and runs
# Debian's aapt over the app's and every AAR's resources to write the R classes
# and target/resources.ap_, which Robolectric loads as the app's resources.
set -e
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1: AAR, $2: classes directory
    d="$T/aar-x/$(basename "$1" .aar)"
    mkdir -p "$d"
    unzip -q -o "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"
    done
    true
}
for a in "$T"/aar/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/test-aar/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done

set -- -S src/main/res
pkgs=com.torromex.vksociallibrary
for a in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$a" .aar)"
    [ -d "$d/res" ] && set -- "$@" -S "$d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m -M src/main/AndroidManifest.xml "$@" --auto-add-overlay \
    --extra-packages "$pkgs" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

B=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_custom_package=com.torromex.clickercore
PROPS
