#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes, makes R
# with Debian's aapt (apt-get install aapt android-framework-res) and the stand-in portal's keystore.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res="-S src/main/res"
pkgs=top.zibin.luban
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/hjactivity.ap_ --extra-packages "$pkgs"
[ -f $t/portal.p12 ] || keytool -genkeypair -alias portal -keyalg RSA -validity 3650 \
  -dname CN=portal.example -keystore $t/portal.p12 -storetype PKCS12 -storepass portal123 \
  -ext SAN=dns:login.vendor.example,dns:login.portal.example,dns:image.portal.example,dns:localhost
