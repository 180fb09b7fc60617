#!/usr/bin/env bash
# Build step run by Maven (exec, generate-sources): unpacks the AARs that dependency:copy-dependencies
# put in target/aar, puts their classes on the class path (target/classes; the test-only
# androidx.test monitor on target/test-classes) and runs Debian's aapt once over the app's resources
# and theirs, writing R for every package and the resource apk (with the assets) that Robolectric reads.
set -e
T=target; A=$T/aar
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res); pkgs=()
for aar in $A/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  dest=$T/classes; case $aar in */monitor-*|*/espresso-*) dest=$T/test-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dest; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
