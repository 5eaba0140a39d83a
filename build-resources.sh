#!/usr/bin/env bash
# Links the app's and the AARs' resources with Debian's aapt, generates R, and unpacks the AARs' classes
# onto Maven's class paths. Called by pom.xml in generate-sources: build-resources.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1; framework=$2; base=$(cd "$(dirname "$0")" && pwd)
unpack() { # <aar folder> <classes destination>
    for aar in "$out/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$out/unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && jar xf "$aar"); fi
        mkdir -p "$2"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$2" && jar xf "$jar")
        done
        rm -rf "$2/META-INF"
    done
}
unpack aars "$out/classes"
unpack aars-test "$out/test-classes"
res=(-S "$base/src/main/res"); packages=()
for rtxt in $(for f in "$out"/unpacked/*/R.txt; do [ -s "$f" ] && echo "$(wc -l < "$f") $f"; done | sort -rn | cut -d' ' -f2); do
    dir=$(dirname "$rtxt")
    [ -f "$out/aars/$(basename "$dir").aar" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$out/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" "${assets[@]}" \
    -J "$out/generated-sources/aapt" -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
