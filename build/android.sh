#!/usr/bin/env bash
# Android build steps that Maven has no plug-in for here (called from pom.xml through antrun):
#   unpack TARGET        unzip each AAR that Maven copied to TARGET/aar/{main,test} into its own folder
#                        and put its classes.jar and libs/*.jar into TARGET/classes (TARGET/test-classes)
#   aapt TARGET FW_APK   compile src/main/res with every AAR's res into TARGET/resources.ap_ and write
#                        the R classes to TARGET/generated-sources/r
set -euo pipefail
cd "$(dirname "$0")/.."
step=$1 target=$2

unpack() { # $1 folder of AARs, $2 class folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}

case $step in
unpack)
  unpack "$target/aar/main" "$target/classes"
  unpack "$target/aar/test" "$target/test-classes"
  ;;
aapt)
  fw=$3
  args=(-S src/main/res)
  packages=com.privinex.sdk:com.cyratra.android:com.tnkfactory.ad
  for dir in "$target"/aar/main/*/; do
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  done
  [ -d src/main/assets ] && args+=(-A src/main/assets)
  rm -rf "$target/generated-sources/r"
  mkdir -p "$target/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" "${args[@]}" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
  # Manifest.java of the app package is committed in src/main/java
  rm -f "$target/generated-sources/r/com/torlerio/whafflock/Manifest.java"
  ;;
esac
