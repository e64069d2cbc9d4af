#!/bin/sh
# Run by exec-maven-plugin in generate-sources, from the project root.
# Needs the Debian packages aapt, android-framework-res and unzip.
# In:  target/aar/*.aar (copied by maven-dependency-plugin), src/main/{AndroidManifest.xml,res,assets}
# Out: AAR classes -> target/classes; R.java for the app and every AAR package -> target/generated-sources/r;
#      compiled resources -> target/resources.ap_; Robolectric's com/android/tools/test_config.properties.
set -eu
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"; PKGS=""
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 lacks aapt2's <id name=".."/>, rejects a format on android: attrs, knows no
    # android:lStar (API 31), no fraction <dimen>, and wants an id defined before an @id/ use
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf $T/aar   # recopied by the next build, so a changed version leaves no stale AAR
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
# --max-res-version 29: skip values-v30+/color-v31 dirs that name API 30+ framework resources
aapt package -f --auto-add-overlay --max-res-version 29 \
  -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" -m -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
P
