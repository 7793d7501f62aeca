#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied into target/aars: their classes go into
# target/classes, their resources and the app's go through Debian's aapt, which writes R.java for
# the app and every AAR package, and the resource APK that Robolectric reads.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES="" PKGS=""
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then
    # Debian's aapt does not know the <id> tag
    for f in "$d"/res/values*/*.xml; do [ -f "$f" ] && sed -i 's/<id name=/<item type="id" name=/g' "$f"; done
    RES="$RES -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  PKGS="$PKGS${PKGS:+:}$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$PKGS" -F $T/colorflashlight.ap_
