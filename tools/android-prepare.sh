#!/usr/bin/env bash
# Android build steps that Maven plugins can't do, run from maven-antrun-plugin in `initialize`:
#  1. explode every AAR (copied by dependency:copy-dependencies to $2/aar/{main,all}); its classes.jar goes into
#     $2/classes (compile scope) or $2/test-classes (test scope).
#  2. merge the parts' manifests (core 002_quaneno, UI kit 001_co, 1.7 core 008_core) and assets, since no manifest merger runs here.
#  3. aapt (Debian's, v1) over the parts' res/ and every AAR's res/: R.java for co.quaneno.android.core, the UI kit
#     and every AAR package, and $2/aapt/resources.ap_ with Robolectric's test_config pointing at it.
#   $1 project dir, $2 build dir (target), $3 a zip holding framework resources that aapt v1 can read.
set -euo pipefail
P=$1; T=$2; FW=$3
APP_PKG=co.quaneno.android.core
PARTS=(002_quaneno 001_co 008_core)
OUT=$T/aapt; GEN=$T/generated-sources/aapt
X=$T/aar/exploded
rm -rf "$X"; mkdir -p "$X" "$T/classes" "$T/test-classes"
for f in "$T"/aar/all/*.aar; do
  n=$(basename "$f" .aar)
  unzip -q -o "$f" -d "$X/$n"
  if [ -f "$T/aar/main/$n.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for j in "$X/$n/classes.jar" "$X/$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
done
rm -f "$T/classes/module-info.class" "$T/test-classes/module-info.class"
find "$X" -path '*/res/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/assets" "$GEN"
python3 - "$P" "$OUT/AndroidManifest.xml" "${PARTS[@]}" <<'PY'
import re, sys
p, out, parts = sys.argv[1], sys.argv[2], sys.argv[3:]
base = open(f"{p}/{parts[0]}/src/main/AndroidManifest.xml").read()
for part in parts[1:]:
    m = open(f"{p}/{part}/src/main/AndroidManifest.xml").read()
    perms = "".join(re.findall(r"\s*<uses-(?:permission|feature)[^>]*/>", m))
    app = re.search(r"<application[^>]*>(.*)</application>", m, re.S)
    base = base.replace("<application", perms.strip() + "\n    <application", 1) if perms else base
    if app:
        base = base.replace("</application>", app.group(1) + "</application>", 1)
open(out, "w").write(base)
PY
res_args=()
for part in "${PARTS[@]}"; do
  [ -d "$P/$part/src/main/res" ] && res_args+=(-S "$P/$part/src/main/res")
  [ -d "$P/$part/src/main/assets" ] && cp -r "$P/$part/src/main/assets/." "$OUT/assets/"
done
pkgs=(co.quaneno.android.uikit)
for d in "$X"/*/; do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] || continue
  pkg=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" -I "$FW" "${res_args[@]}" -A "$OUT/assets" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
