#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars: its res/ for aapt (target/aar/NAME) and
# its classes.jar into target/classes, where javac and surefire both see it.
set -euo pipefail
target=$1
mkdir -p "$target/aar" "$target/classes"
for dir in "$target"/aar/*/; do
  [ -e "$dir" ] && [ ! -e "$target/aars/$(basename "$dir").aar" ] && rm -rf "$dir"
done
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && unzip -q -o "$dir/classes.jar"); fi
    touch "$dir/.done"
  fi
done
