#!/usr/bin/env bash
# Run by pom.xml: unpacks the AARs that Maven copied, puts their classes on the class paths and
# makes R and the resource apk that Robolectric reads with Debian's aapt.
# Arguments: target folder, framework-res.apk.
set -euo pipefail
target=$1 framework=$2

unpack() { # folder of AAR folders, classes folder
    for d in "$1"/*/; do
        (cd "$d" && for a in *.aar; do jar xf "$a"; done)
        if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

res=() packages=()
for d in "$target"/aars/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -f "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
