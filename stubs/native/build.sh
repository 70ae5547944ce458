#!/usr/bin/env bash
# Builds the C stand-ins for the JNI libraries: each stubs/native/NAME.c becomes OUT/libNAME.so.
# Usage: build.sh OUT JAVA_HOME
set -euo pipefail
out=$1; jdk=$2
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
shopt -s nullglob
for src in "$here"/*.c; do
    name=$(basename "$src" .c)
    lib="$out/lib$name.so"
    if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ] || [ "$here/jni_stub.h" -nt "$lib" ] 2>/dev/null; then
        gcc -shared -fPIC -O1 -Wall -I"$jdk/include" -I"$jdk/include/linux" -I"$here" -o "$lib" "$src"
    fi
done
