#!/usr/bin/env bash
# Makes the R classes and the resource APK with Debian's aapt, and Robolectric's test_config.properties.
# $1: project root, $2: app/target, $3: folder of the unpacked AARs
set -euo pipefail
root=$1; target=$2; aars=$3
manifest=$root/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
# the R packages that the code imports (com.ctrip.ubt.mobile keeps its own first-commit R)
packages=$(grep -rhoE '^import [a-z][a-zA-Z0-9_.]*\.R;' "$root/src/main/java" | sed -E 's/^import (.*)\.R;/\1/' \
  | grep -vx 'com.ctrip.ubt.mobile' | sort -u)
resdirs=()
mkdir -p "$target/aar-res"
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  # the old support library's resources are androidx core's under other formats; its classes are enough
  case $name in com.android.support.*) continue;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  # aapt 1 does not know the <id name="x"/> tag of newer AARs
  rm -rf "$target/aar-res/$name"; cp -r "$dir/res" "$target/aar-res/$name"
  { grep -rlE "<id name=" "$target/aar-res/$name" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g'
  resdirs+=(-S "$target/aar-res/$name")
  pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages="$packages"$'\n'"$pkg"
done
extra=$(echo "$packages" | grep -v '^$' | grep -vx "$(grep -oE 'package="[^"]+"' "$manifest" | head -1 | cut -d'"' -f2)" | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -S "$root/src/main/res" "${resdirs[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
# the project writes its own Manifest class with the custom permissions
for m in $(cd "$target/generated-sources/r" && find . -name Manifest.java); do
  [ -f "$root/src/main/java/$m" ] && rm "$target/generated-sources/r/$m"
done
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$(grep -oE 'package="[^"]+"' "$manifest" | head -1 | cut -d'"' -f2)
PROPS
