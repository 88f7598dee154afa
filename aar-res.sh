#!/bin/sh
# Run by Maven (generate-sources) from the project dir, after maven-dependency-plugin
# copied every AAR dependency (transitive, all scopes) into target/aar.
# 1. unpacks each AAR and puts its classes.jar content into target/classes (compile + test class path)
# 2. aapt: R.java for the app and for every library package that has resources, compiled into target/classes
# 3. aapt: resource APK target/resources.ap_ + com/android/tools/test_config.properties for Robolectric
set -eu
T=$PWD/target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/r"; mkdir -p "$T/aars" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
S=""; P=""
for a in "$T"/aar/*.aar; do
  d="$T/aars/$(basename "$a" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I "$FW" -J "$T/r" --extra-packages "${P#:}" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.calretix.FolderVideo\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
