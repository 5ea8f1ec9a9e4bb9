#!/usr/bin/env bash
# Build helper run by Maven (generate-sources): unpacks the AAR dependencies, gathers their classes
# for the compile and test class paths, makes the kotlin-android-extensions plugin loadable by the
# plain Kotlin compiler, and runs aapt to make R.java and the binary resources Robolectric reads.
# Usage: prepare-android.sh BASEDIR TARGETDIR
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/aar-unpacked" "$target/aar-classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/aar-classes"
        done
    fi
done

kae="$target/kae/kotlin-android-extensions.jar"
if [ ! -f "$kae" ]; then
    java "$base/build-tools/RelocateIntellij.java" "$target/kae/kotlin-android-extensions-original.jar" "$kae"
fi

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar-unpacked/*; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"
