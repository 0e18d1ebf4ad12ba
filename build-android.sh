#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts it cannot do itself: unpacks the AARs that
# copy-dependencies left in target/aars (classes for javac and the tests), runs aapt over the app's
# and the libraries' res/ (R sources and the resource package), and writes Robolectric's config.
# Usage: build-android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$(cd "$1" && pwd)
framework=$2
root=$(cd "$(dirname "$0")" && pwd)
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
unpack() { # $1: aar, $2: where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir=$work/$name
  mkdir -p "$dir/classes"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [[ -f $jar ]]; then unzip -q -o "$jar" -d "$dir/classes" || [[ $? == 11 ]]; fi
  done
  rm -rf "$dir/classes/META-INF"
  cp -r "$dir/classes/." "$2"
}

for aar in "$target"/aars/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$work/$(basename "$aar" .aar)
  if [[ -d $dir/res && -n $(ls -A "$dir/res") ]]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # a library package needs an R of its own when its classes use one
  if [[ -n $pkg ]] && grep -rq "${pkg//.//}/R\\$" "$dir/classes"; then packages+=("$pkg"); fi
done
for aar in "$target"/aars/test/*.aar; do
  if [[ ! -f $target/aars/main/$(basename "$aar") ]]; then unpack "$aar" "$target/test-classes"; fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mirivo.cosmicagpsvts
EOF
