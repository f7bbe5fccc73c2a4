#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt v1 over the AARs' resources:
# R.java for the app, com.garrator.basic and each AAR package into $4, and the resource table $5
# (with the app's assets).
set -e
manifest=$1 res=$2 aars=$3 out=$4 apk=$5
args=() pkgs=com.garrator.basic
for d in "$aars"/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=$(dirname "$res")/assets
[ -d "$assets" ] && args+=(-A "$assets")
mkdir -p "$out"
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -J "$out" -F "$apk"
