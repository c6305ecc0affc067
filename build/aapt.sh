#!/bin/bash
# Runs during generate-sources: puts the unpacked AARs' classes on the class path, then makes one
# aapt call over the app's res/ and the AARs' res/ that writes R.java for the app and each library
# package and the resource APK, and points Robolectric at that APK and the manifest.
set -euo pipefail
base="$1"; framework="$2"; target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # each AAR file in $1 into its own folder under $2, its classes.jar and libs/*.jar into $3
  rm -rf "$2"; mkdir -p "$2"
  for file in "$1"/*.aar; do
    aar="$2/$(basename "$file" .aar)/"; mkdir -p "$aar"; (cd "$aar" && jar xf "$file")
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && (cd "$3" && jar xf "$jar")
    done
  done
  rm -rf "$3/META-INF"
}
unpack "$target/aar-files" "$target/aar" "$target/classes"
if [ -d "$target/test-aar-files" ]; then unpack "$target/test-aar-files" "$target/test-aar" "$target/test-classes"; fi

args=(-S "$base/src/main/res"); packages=""
for aar in "$target"/aar/*/; do
  # an R class for each library whose classes read one
  if [ -s "${aar}R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)
    packages="$packages${packages:+:}$pkg"
  fi
  # the androidx AARs stand beside the support libraries only for utilcode's classes: their res/
  # repeats the support libraries', from which their R is made
  case "$aar" in */androidx.*) continue ;; esac
  if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then args+=(-S "${aar}res"); fi
done
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.calrolin.advertsales
PROPS
