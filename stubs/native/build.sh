#!/usr/bin/env bash
# Builds each stubs/native/*.c into lib<name>.so in the given folder (JDK home, output folder).
set -e
jdk=$1; out=$2; here=$(dirname "$0")
mkdir -p "$out"
for c in "$here"/*.c; do
  [ -e "$c" ] || continue
  so="$out/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] && [ "$so" -nt "$here/amcipher.h" ] && continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c"
done
