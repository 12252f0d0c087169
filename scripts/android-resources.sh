#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs (copied to
# target/aar-files by maven-dependency-plugin) and puts their classes on the class path, and runs Debian's aapt to make R
# and the compiled resources that Robolectric loads.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/generated-sources/r"
stamp=$target/aar/.classes-unpacked
if [ ! -f "$stamp" ]; then
  rm -rf "$aars"
  for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$aars/$name"
    unzip -q -o "$aar" -d "$aars/$name"
  done
  for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  # Newer AndroidX values declare ids as <id name=".."/>, which this aapt rejects.
  find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  touch "$stamp"
fi

res_args=(-S "$base/src/main/res")
support_args=()
packages=()
for dir in "$aars"/*/; do
  # The old support library (for AHBottomNavigation) declares the value resources of AndroidX
  # in other formats: only its files (drawables, layouts) are added, last, and its code reads
  # the values through R classes made from AndroidX's.
  case "$dir" in
    */*-28.0.0/)
      if [ -d "$dir/res" ]; then
        files=$target/support-res/$(basename "$dir")
        rm -rf "$files" && mkdir -p "$files"
        find "$dir/res" -mindepth 1 -maxdepth 1 -type d ! -name 'values*' -exec cp -r {} "$files/" \;
        [ -n "$(ls -A "$files")" ] && support_args+=(-S "$files")
      fi ;;
    *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res") ;;
  esac
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.taldavo | paste -sd: -)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${support_args[@]}" "${assets[@]}" -I "$framework" \
  -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.taldavo
PROPS
