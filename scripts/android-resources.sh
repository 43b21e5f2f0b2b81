#!/usr/bin/env bash
# Part of the Maven build (exec-maven-plugin, generate-sources): what the Android Gradle plugin would do.
# Puts the classes of each AAR on the class path (main AARs into target/classes, test AARs into
# target/test-classes), links the app's resources with the AARs' into R (aapt) and a resource .ap_, and tells
# Robolectric where that .ap_ and the manifest are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for scope in main test; do
  classes=$t/classes
  [ "$scope" = test ] && classes=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar/x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' > /dev/null
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ]; then
        # Debian's aapt knows <item type="id"> only, not the <id> tag of newer AARs.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        res+=(-S "$dir/res")
      fi
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.cymefen.trafficlightcontroller
PROPS
