#!/usr/bin/env bash
# Unpacks each AAR of target/aars: its classes (classes.jar and libs/*.jar) into target/classes,
# its res/ and AndroidManifest.xml into target/aar/<name>/ for aapt.
set -e
t=$1
mkdir -p "$t/classes" "$t/aar"
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$t/aar/$n"
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; done
  touch "$d/.done"
done
