#!/usr/bin/env bash
# Run by Maven in generate-sources: the R classes, the resource file and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$1; GEN=$T/generated-sources/aapt; OUT=$T/aapt; CFG=$T/test-config/com/android/tools
[ -f .aar/done ] || { echo "aapt.sh: run build/aars.sh first" >&2; exit 1; }
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT" "$CFG"
S=(-S src/main/res)
for d in .aar/res/*/res; do S+=(-S "$d"); done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$OUT/resources.ap_"
APP=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
RJ=$GEN/${APP//.//}/R.java
perl -0pi -e 's{/\*\*.*?\*/\s*}{}gs' "$RJ"
perl -pi -e 's/^([ \t]*)public static (final )?int ColorStateListItem_lStar *= *([^;]+);/$&\n$1public static $2int ColorStateListItem_android_lStar = $3;/' "$RJ"
while read -r pkg; do
  [ "$pkg" = "$APP" ] && continue
  mkdir -p "$GEN/${pkg//.//}"; sed "s/^package $APP;/package $pkg;/" "$RJ" > "$GEN/${pkg//.//}/R.java"
done < .aar/packages.txt
P=$PWD
cat > "$CFG/test_config.properties" <<CFG
android_resource_apk=$(realpath "$OUT/resources.ap_")
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_merged_assets=$P/src/main/assets
android_custom_package=$APP
CFG
