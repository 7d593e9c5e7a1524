#!/usr/bin/env bash
# The Android build steps Maven can't do itself. Run by exec-maven-plugin in generate-sources, from
# the project base dir, after maven-dependency-plugin copied the .aar files into
# target/aar (compile scope) and target/aar-test (test scope, e.g. androidx.test:monitor):
#   1. unzip each x.aar into x/; its classes.jar (+ libs/*.jar) into target/classes (compile scope)
#      or target/test-classes (test scope), so javac and surefire see them
#   2. aapt: R.java for the app package and for every AAR's package -> target/generated-sources/r,
#      and the binary resources apk target/resources.ap_ (src/main/res first, then each AAR's res/)
#   3. target/test-classes/com/android/tools/test_config.properties, which Robolectric reads
# Usage: prepare-android.sh <target dir> <app package>
set -euo pipefail
shopt -s nullglob
target=$1
pkg=$2
fwk=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$fwk" ] ||
  { echo "need aapt and $fwk: apt-get install -y aapt android-framework-res" >&2; exit 1; }

unpack() { # <dir with .aar files> <where their classes go>
  local aar jar
  for aar in "$1"/*.aar; do
    rm -rf "${aar%.aar}"
    unzip -qo "$aar" -d "${aar%.aar}"
    for jar in "${aar%.aar}"/classes.jar "${aar%.aar}"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
}
mkdir -p "$target/classes" "$target/test-classes"
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res=() packages=()
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$pkg" | paste -sd:)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$fwk" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
