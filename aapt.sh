#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with Debian's aapt.
set -euo pipefail
T=target; RES=""; PKGS=""
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  case $(basename "$f") in  # Robolectric's own AARs go to the tests only
    androidx.test.*) unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d $T/test-classes; continue ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d $T/classes
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "${PKGS#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
