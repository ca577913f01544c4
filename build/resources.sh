#!/bin/bash
# The resource step (run by the pom at generate-sources): unpacks the AARs' classes into the class output,
# runs Debian's aapt 1 over the app's and the AARs' resources, keeps the R classes that the first commit
# lacks, and writes the test config that Robolectric reads (manifest, resource package, assets).
set -euo pipefail
B=$1; FW=$2
A=$B/aar; R=$B/generated-sources/r
rm -rf "$A" "$R" "$B/assets"; mkdir -p "$A" "$R" "$B/classes" "$B/assets" "$B/test-classes/com/android/tools"
pkgs=com.amazon.identity.auth.device.authorization:com.britefen.ymchat
res=()
for f in "$B"/aars/*.aar; do
  d=$A/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/classes" -x 'META-INF/*'
  [ -d "$d/res" ] || continue
  # aapt 1 rejects <id name=".."/> in values and a format on android: attrs inside declare-styleable
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  res+=(-S "$d/res")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
# Robolectric reads assets from the resource package: the app's, and the tests' own (a merchant key)
for a in src/main/assets src/test/assets; do [ -d $a ] && cp -r $a/. "$B/assets/"; done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$B/assets" -I "$FW" -J "$R" -F "$B/resources.ap_" --extra-packages "$pkgs"
# the first commit holds these two R classes, with their own ids (pinned by res/values/public.xml)
rm -f "$R/in/burgerking/android/R.java" "$R/com/amazon/android/apay/commonlibrary/R.java"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$B/assets
android_custom_package=in.burgerking.android
EOT
