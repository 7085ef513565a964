#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks each AAR that maven-dependency-plugin copied to
# target/aars (its classes into target/classes), links the app's and the AARs' resources with
# Debian's aapt into target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # The first commit's androidx/recyclerview/R.java is the one compiled for recyclerview.
  [ "$package" != androidx.recyclerview ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$framework" \
  "${res[@]}" --extra-packages "$extra" -m -J target/generated-sources/r -F target/resources.ap_
# The first commit's org/teltevik/gap/basic/R.java stays the app's R.
rm -f target/generated-sources/r/org/teltevik/gap/basic/R.java
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=org.teltevik.gap.basic
PROPS
