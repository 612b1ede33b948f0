#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes (and libs/*.jar) go to target/classes,
# their resources and packages into one aapt run, which makes R for the app and every library package
# with one set of ids, and the resource apk that Robolectric reads.
set -euo pipefail
framework=$1
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=() packages=()
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/app.ap_
