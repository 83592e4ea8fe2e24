#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and
# runs aapt (v1) over app + library resources: R.java for every package and a
# resource apk for Robolectric. Called by exec-maven-plugin (generate-sources).
# Inputs (environment, set in pom.xml):
#   JDK_HOME        JDK whose bin/jar unpacks archives
#   AAR_FILES       dir with the main AARs (dependency:copy-dependencies)
#   TEST_AAR_FILES  dir with test-only AARs (e.g. androidx.test:monitor)
#   AAR_DIR         where each AAR is unpacked, one dir per AAR
#   CLASSES_DIR     target/classes: receives every main AAR's classes.jar (+ libs/*.jar)
#   TEST_CLASSES_DIR target/test-classes: receives test AARs' classes
#   MANIFEST RES_DIR ASSETS_DIR app manifest, res dir and assets dir (if present)
#   FRAMEWORK_RES   framework-res.apk given to aapt -I
#   R_DIR RES_APK   outputs: R.java tree, resource apk
set -euo pipefail
JAR="$JDK_HOME/bin/jar"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # archive dest
  mkdir -p "$2" && (cd "$2" && "$JAR" xf "$1")
}

rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$R_DIR"
res_args=(); pkgs=()
for aar in "$AAR_FILES"/*.aar; do
  name=$(basename "$aar" .aar); dir="$AAR_DIR/$name"
  unpack "$aar" "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && unpack "$j" "$CLASSES_DIR"
  done
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  # an R class is needed for each library whose R.txt lists resources (as AGP does)
  if [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
done
if [ -d "$TEST_AAR_FILES" ]; then
  for aar in "$TEST_AAR_FILES"/*.aar; do
    [ -f "$aar" ] || continue
    dir="$AAR_DIR/test-$(basename "$aar" .aar)"
    unpack "$aar" "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && unpack "$j" "$TEST_CLASSES_DIR"
    done
  done
fi

asset_args=(); if [ -d "$ASSETS_DIR" ]; then asset_args=(-A "$ASSETS_DIR"); fi
extra=$(IFS=:; echo "${pkgs[*]}")
echo "aapt: ${#pkgs[@]} library packages: $extra"
rm -rf "$R_DIR"; mkdir -p "$R_DIR"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$RES_DIR" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$R_DIR" -F "$RES_APK"
