#!/usr/bin/env bash
# Generates R.java for the app and every package whose R the code imports, and the compiled
# resources (target/resources.ap_) with the test config that Robolectric's binary resources read.
set -euo pipefail
base=$1; target=$2; framework=$3
out="$target/generated-sources/r"
mkdir -p "$out" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
pkgs=com.welritor.erp.library:com.welritor.extend.pos:com.hyphenate.chatuidemo:com.hyphenate.easeui
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ -d "$d/res" ] && pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay -J "$out" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  "${assets[@]}" -I "$framework" --extra-packages "$pkgs" -F "$target/resources.ap_" \
  --min-sdk-version 19 --target-sdk-version 34
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.welritor.erp.chain
PROPS
