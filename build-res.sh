#!/usr/bin/env bash
# Runs at generate-sources: unpacks each AAR that Maven copied to target/aars (classes into target/classes,
# res/ for aapt) and the tests' AARs, then has Debian's aapt make R and target/resources.ap_ from the app's and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r"
res_args=(-S src/main/res)
packages=com.dorbetor.intecom.vtc.vtclogin
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$t/aar-res/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
# AARs that only the tests use (Robolectric's androidx.test): their classes go to target/test-classes.
mkdir -p "$t/test-classes"
for aar in "$t"/test-aars/*.aar; do
  [ -e "$aar" ] && [ ! -e "$t/aars/$(basename "$aar")" ] || continue
  unzip -p "$aar" classes.jar > "$t/test-aar.jar" && unzip -q -o "$t/test-aar.jar" -d "$t/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$packages"
