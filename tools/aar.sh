#!/usr/bin/env bash
# Makes AARs usable by a plain Maven build (Maven resolves them but puts none on a class path).
#
#   aar.sh classes AAR_LIST WORK_DIR CLASSES_DIR
#       unpack each AAR of AAR_LIST (a ':'-separated list written by dependency:build-classpath)
#       into WORK_DIR/NN-artifactId and unzip its classes.jar and libs/*.jar into CLASSES_DIR.
#   aar.sh res AAR_LIST WORK_DIR CLASSES_DIR GEN_DIR APK MANIFEST APP_RES FRAMEWORK_RES EXTRA_PKGS ASSETS
#       the same, then aapt 1 over APP_RES + every AAR's res (app first = highest priority),
#       writing APK and R.java into GEN_DIR for the app, for EXTRA_PKGS (':'-separated) and for
#       every library package whose code uses resources (non-empty R.txt).
set -euo pipefail
mode=$1 list=$2 work=$3 classes=$4

unz() { # unz ZIP DEST: unzip if installed, else the JDK's jar tool
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else local z; z=$(realpath "$1"); (cd "$2" && "${JAVA_HOME:-/usr}/bin/jar" xf "$z"); fi
}

mkdir -p "$work" "$classes"
res_dirs=() pkgs=()
aars=()
IFS=':' read -r -a aars < "$list" || true   # the list has no trailing newline: read returns 1
i=0
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i+1))
  d=$work/$(printf %02d $i)-$(basename "$(dirname "$(dirname "$aar")")")
  rm -rf "$d"; unz "$aar" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" "$d/classes"; fi
  done
  rm -rf "$d/classes/META-INF"
  if [ -d "$d/classes" ]; then cp -a "$d/classes/." "$classes/"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_dirs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
echo "aar.sh: $i AARs unpacked into $classes"
[ "$mode" = res ] || exit 0

gen=$5 apk=$6 manifest=$7 appres=$8 fwres=$9 extra=${10} assets=${11}
mkdir -p "$gen" "$(dirname "$apk")"
assets_opt=(); if [ -d "$assets" ]; then assets_opt=(-A "$assets"); fi
all=$(printf '%s\n' ${extra//:/ } "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -S "$appres" "${res_dirs[@]}" ${assets_opt[@]+"${assets_opt[@]}"} -I "$fwres" -J "$gen" -F "$apk" \
  --extra-packages "$all"
