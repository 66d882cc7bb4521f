#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of every AAR in target/aars on the class path
# (target/classes) and links the app's resources with those of the androidx/material libraries
# through Debian's aapt, writing the R classes and target/resources.ap_ that Robolectric reads.
# The old support library (used by material-dialogs) gets its R classes but no linked resources:
# its attributes clash with androidx's.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-res"
res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-res/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -s "$dir/R.txt" ] || continue
  packages+=("$package")
  case "$package" in
    android.support.*) ;;
    *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
  esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The handheld's device library (velvotor.device.utils natives) as a plain stand-in for the tests,
# on java.library.path through surefire's argLine.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
[ -f "${JAVA_HOME:-}/include/jni.h" ] && jdk=$JAVA_HOME
mkdir -p "$out/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/native/velvotor_dev.c -o "$out/native/libvelvotor_dev.so"
cp "$out/native/libvelvotor_dev.so" "$out/native/libvelvotor_dev_48.so"
