#!/bin/sh
# Builds the Acapela stand-in (acapela.c, see its top comment) as OUT_DIR/libacapela64.so,
# the file SynthesizerAcapela loads from LIB_PATH/acapela. Usage: build.sh OUT_DIR
set -e
out=${1:?usage: build.sh OUT_DIR}
jdk=$JAVA_HOME
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libacapela64.so" "$(dirname "$0")/acapela.c" -lpthread
