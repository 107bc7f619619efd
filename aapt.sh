#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/.
# 1. AAR classes onto the class path: each classes.jar (and libs/*.jar) is unzipped into target/classes.
# 2. aapt (Debian, v1) makes R.java for the app, for com.cyreno.sflnativeandroidutils and for every AAR
#    package (--extra-packages, same ids), and target/app.ap_ (resources.arsc + manifest + assets) for Robolectric.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r   # aapt creates neither -J nor the -F parent
S= P=com.cyreno.sflnativeandroidutils
for a in target/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
  if [ -d "$d/res" ]; then
    # aapt 1 knows neither <id name=".."/> (aapt2 syntax) nor android:lStar (API 31; framework-res is API 29)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/"android:lStar"/d' {} +
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$P" -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_
test -s target/app.ap_   # aapt exits 0 even when it could not write the apk
