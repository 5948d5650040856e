#!/usr/bin/env bash
# Makes R.java for the app and for each library that has resources, and the resource apk
# that Robolectric loads, in one aapt call over src/main/res and the unpacked AARs' res folders.
# First unpacks each AAR file of AAR_FILES into AARS_DIR/<name>/ (classes.jar goes on the classpath).
# Usage: tools/aapt.sh AAR_FILES AARS_DIR GEN_DIR OUT_APK
set -euo pipefail
shopt -s nullglob
files=$1 aars=$2 gen=$3 apk=$4
cd "$(dirname "$0")/.."
for f in "$files"/*.aar; do
    d="$aars/$(basename "$f" .aar)"
    [ -d "$d" ] || python3 -c 'import sys, zipfile; zipfile.ZipFile(sys.argv[1]).extractall(sys.argv[2])' "$f" "$d"
done
fw=/usr/share/android-framework-res/framework-res.apk
args=() pkgs=()
for d in "$aars"/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$gen" "$(dirname "$apk")"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M src/main/AndroidManifest.xml \
    -S src/main/res "${args[@]}" "${assets[@]}" -I "$fw" --extra-packages "$extra" -F "$apk"
# The app's Manifest.java is committed (src/main/java); build that one copy.
rm -f "$gen/com/evnotec/xiaomaiquan/Manifest.java"
