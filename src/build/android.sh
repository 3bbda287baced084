#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied (their classes into the class folders), then compiles the
# app's resources with theirs (Debian's aapt, API 29 framework): R.java for the app and for each library
# package, and the resource APK that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
unpack() { # aar-folder class-folder
  for aar in "$target/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -q -o "$aar" -d "$dir" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    # Debian's framework-res is API 29: resources for later APIs name attributes that it lacks
    rm -rf "$dir"/res/*-v3[0-9]*
    # aapt2's short form <id name=".."/> is unknown to aapt
    [ ! -d "$dir/res" ] || find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
  done
}
unpack aar "$target/classes"
unpack test-aar "$target/test-classes"

res=(-S "$base/src/main/res")
packages="es.zaltaren.sdk:com.lansano.otpublishers.headless"
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages="$packages:$package"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
