#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the androidx AARs that
# maven-dependency-plugin copied to target/aar, puts each classes.jar on the class path (target/classes)
# and links each res/ with the app's own by Debian's aapt into target/resources.ap_, with an R class
# per library package in target/generated-sources/r. The app's R stays src/main/java/.../R.java, whose
# numbers res/values/public.xml pins.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar/x/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  [ -d "$d/res" ] || continue
  # aapt 1 reads ids only in the <item type="id"> form.
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  # Material's time-picker layouts need constraintlayout, which the app doesn't use.
  rm -f "$d"/res/layout*/material_clock* "$d"/res/layout*/material_radial_view_group* \
        "$d"/res/layout*/material_textinput_timepicker* "$d"/res/layout*/material_time*
  res+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
rm -f "$T/generated-sources/r/com/normerex/caller/R.java"
