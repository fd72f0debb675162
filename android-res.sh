#!/bin/sh
# Android step of the Maven build (run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin has copied every AAR, direct and transitive, to target/aar/):
#  1. unpacks each AAR to target/aar/<name>/ and puts each AAR's classes.jar contents into target/classes,
#  2. runs Debian's aapt once: R.java for the app and every AAR package that has resources,
#     and the resource package target/app.ap_ that Robolectric loads (test_config.properties),
#  3. compiles the R classes into target/classes.
set -eu
cd "$(dirname "$0")"
fw=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res unzip
mkdir -p target/classes target/generated-sources/r
res="-S src/main/res"; pkgs=""
for a in target/aar/*.aar; do
  d=${a%.aar}; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
# AAR values are written for aapt2; make them readable by aapt 1 and by API 29's framework-res.apk.
find target/aar -path '*/res/values*/*.xml' | xargs -r sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e '/name="android:lStar"/d'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A src/main/assets \
  -I "$fw" -J target/generated-sources/r --extra-packages "${pkgs#:}" -F target/app.ap_
javac -nowarn -d target/classes $(find target/generated-sources/r -name R.java)
