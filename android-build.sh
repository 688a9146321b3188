#!/usr/bin/env bash
# Build step that Gradle's Android plugin would do, run by Maven in generate-sources:
# unpacks the classes of the AARs that copy-dependencies put in target/aar/{main,test} onto the
# class paths, compiles the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_ (with R classes for the AARs), and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")"
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/aapt"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

packages=()
resdirs=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest="$T/classes"
  if [[ "$aar" == */test/* ]]; then
    [ -e "$T/aar/main/$name.aar" ] && continue
    dest="$T/test-classes"
  fi
  x="$T/aar-x/$name"
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [ -s "$x/R.txt" ] && [ -d "$x/res" ]; then
    # Debian's aapt (API 29) reads neither <id name=".."/> nor android:lStar.
    (grep -rl --include='*.xml' -e '<id ' -e 'android:lStar' "$x/res" || true) | while read -r f; do
      sed -i -E -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"/d' \
        -e 's/android:lStar="[^"]*"//g' "$f"
    done
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    resdirs+=(-S "$x/res")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
# The app's own R class is committed source.
rm -f "$T/generated-sources/aapt/com/example/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.example
PROPS
