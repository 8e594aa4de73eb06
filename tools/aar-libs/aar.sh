#!/usr/bin/env bash
# Build helper for AARs (maven-dependency-plugin cannot unpack them).
#   aar.sh unpack DIR [CLASSES]   unzip each DIR/<name>.aar into DIR/<name>/, and its classes.jar and libs/*.jar into CLASSES
#   aar.sh aapt DIR AAPT-ARGS...  aapt package AAPT-ARGS, then -S <res> of each AAR in DIR and --extra-packages for the R classes they use
set -euo pipefail
cmd=$1 dir=$2
shift 2
case $cmd in
unpack)
  for aar in "$dir"/*.aar; do
    n=${aar%.aar}
    rm -rf "$n" && mkdir -p "$n" && unzip -qo "$aar" -d "$n"
    if [ $# -gt 0 ]; then
      for j in "$n"/classes.jar "$n"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$1"; fi
      done
    fi
  done
  if [ $# -gt 0 ]; then rm -f "$1/META-INF/MANIFEST.MF"; fi ;;
aapt)
  res=() pkgs=() prev=
  for a in "$@"; do [ "$prev" = -J ] && mkdir -p "$a"; prev=$a; done
  for m in "$dir"/*/AndroidManifest.xml; do
    n=$(dirname "$m")
    [ -n "$(ls -A "$n/res" 2>/dev/null)" ] && res+=(-S "$n/res")
    [ -f "$n/R.txt" ] && [ ! -s "$n/R.txt" ] && continue  # its classes use no R
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1)")
  done
  exec aapt package "$@" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" ;;
esac
