#!/bin/bash
# Run by this module's build in target/: unpacks each AAR that copy-dependencies put in aar-files/
# into aars/<name>/, its classes (and the jars inside it) into classes/ (androidx.test ones, needed
# by Robolectric alone, into test-aar-classes/), and writes for the app's aapt run:
#   aapt-res       an -S option per AAR res folder
#   aapt-packages  the packages of the AARs with resources, whose classes read their own R
set -e
rm -rf aars test-aar-classes
mkdir -p aars classes test-aar-classes
: > aapt-res
packages=''
for f in aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d=$PWD/aars/$n
  mkdir -p "$d"
  (cd "$d" && jar xf "../../$f")
  case $n in androidx.test*) out=test-aar-classes ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
  done
  if [ -d "$d/res" ]; then echo -n " -S $d/res" >> aapt-res; fi
  if [ -s "$d/R.txt" ]; then
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
echo -n "${packages#:}" > aapt-packages
