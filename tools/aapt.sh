#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and target/test-aar: their classes go onto the class
# path (target/classes, target/test-aar-classes), their res beside the app's, and Debian's aapt makes
# R (target/generated-sources/r) and target/resources.ap_ for Robolectric.
set -euo pipefail
framework_res=$1
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-aar-classes $t/generated-sources/r
res=() pkgs=()
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? -eq 11 ]
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -f "$d/res/values/values.xml" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $t/test-aar/*.aar; do
  d=$t/aar-x/test-$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d $t/test-aar-classes -x 'META-INF/*' || [ $? -eq 11 ]
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# The app's own res comes first: later -S folders are overlays and the leftmost definition wins.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" "${assets[@]}" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_ \
  2>&1 | grep -v 'Invalid ID 0x00000000' || true
test -f $t/resources.ap_
