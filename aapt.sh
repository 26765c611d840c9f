#!/bin/bash
set -e
cd "$(dirname "$0")"
S=""; P=""
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  # Only the support library's ActivityCompat, which arouter-api calls, is used: its resources are androidx core's again.
  [ "$(basename "$f")" = support-compat.aar ] && continue
  # Debian's aapt reads ids declared as <item type="id">, not as <id>.
  [ -d "$d/res/values" ] && sed -i 's|<id name=|<item type="id" name=|' "$d"/res/values/*.xml
  if [ -d "$d/res" ]; then S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
# The app's and the AARs' assets go into the package too.
rm -rf target/assets; mkdir -p target/assets
for a in target/aars/*/assets src/main/assets; do [ -d "$a" ] && cp -r "$a"/. target/assets/; done
aapt package -f -m --auto-add-overlay -A target/assets -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages "app.core:com.ixvafen.scanner.camera:com.ixvafen.scanner.imageprocessing:com.ixvafen.scanner.ocr$P" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
