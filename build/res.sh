#!/bin/bash
# Maven generate-sources: AAR classes into target/classes; res through aapt into target/app.ap_,
# the app's R and each library's R (its R.txt names, merged ids); Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target; X=$T/aar/x; G=$T/generated-sources/r
rm -rf "$X" "$G"
mkdir -p "$X/fw/res/values" "$G" "$T/classes" "$T/test-classes/com/android/tools"
# android:lStar (API 31) is missing from Debian's API 29 framework: declare it with its real id
echo '<manifest package="android"/>' > "$X/fw/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$X/fw/res/values/a.xml"
aapt package -f -x -M "$X/fw/AndroidManifest.xml" -S "$X/fw/res" -F "$X/fw.apk"
S=()
for a in "$T"/aar/*.aar; do
  d=$X/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] || continue
  S+=(-S "$d/res")
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$X/fw.apk" \
  -J "$G" -F "$T/app.ap_" --output-text-symbols "$X"
for d in "$X"/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  mkdir -p "$G/${p//.//}"
  sort -k2,2 "$d/R.txt" | awk -v p="$p" '
    NR == FNR { k = $2 " " $3; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); v[k] = $0; next }
    FNR == 1 { print "package " p "; public final class R {" }
    !(($2 " " $3) in v) { next }
    $2 != t { if (t) print "}"; t = $2; print "public static final class " t " {" }
    { print "public static final " $1 " " $3 " = " v[$2 " " $3] ";" }
    END { print (t ? "}" : "") "}" }' "$X/R.txt" - > "$G/${p//.//}/R.java"
done
echo "android_resource_apk=$T/app.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
