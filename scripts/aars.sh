#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Maven has no AAR support, so this script puts
# each AAR's classes on the class path (target/classes for the app's libraries, target/test-classes
# for test-only ones) and links the libraries' resources with the app's through Debian's aapt into
# target/resources.ap_, the resource apk that Robolectric loads. The libraries' R classes are
# compiled into target/classes; the app keeps its own checked-in R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/r" && mkdir -p "$t/classes" "$t/test-classes" "$t/aar-res" "$t/r"
res=() pkgs=()
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  out="$t/test-classes"
  [ -e "$t/aars/main/$name.aar" ] && out="$t/classes"
  unzip -p "$aar" classes.jar > "$t/classes.jar"
  unzip -qo "$t/classes.jar" -d "$out"
  rm "$t/classes.jar"
  if [ "$out" = "$t/classes" ] && unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' -d "$t/aar-res/$name"
    res+=(-S "$t/aar-res/$name/res")
    pkgs+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)")
  fi
done
# Debian's aapt (v1) rejects <id name="x"/> and does not know android:lStar.
find "$t/aar-res" -name '*.xml' -path '*/values*' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" -m -J "$t/r"
rm "$t/r/com/zalrevik/ttst/R.java"
javac --release 17 -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
