#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and links
# their resources with the app's through Debian's aapt, then compiles the generated R classes.
set -e
cd target
rm -rf unpacked gen && mkdir -p unpacked gen classes
dirs="" packages=""
for aar in aar/*.aar; do
  dir=unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] || continue
  # Debian's aapt can't read these forms: rewrite them on the unpacked copies.
  find "$dir/res" -name values.xml -exec perl -pi -e 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  dirs="$dirs -S $dir/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $dirs \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ --extra-packages "${packages#:}"
javac -nowarn -d classes $(find gen -name R.java)
