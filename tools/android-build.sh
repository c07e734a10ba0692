#!/usr/bin/env bash
# Android resource/class-path step of the Maven build (called by exec-maven-plugin
# in generate-sources, from the project root, after maven-dependency-plugin has
# copied every AAR into target/aar/main (compile+runtime) and target/aar/test (all)).
#
#  1. unpacks each AAR into target/aar/exploded/<name>/ and puts its classes.jar
#     (and libs/*.jar) onto the class path by unzipping it into target/classes
#     (main AARs) or target/test-classes (test-only AARs);
#  2. merges src/main/res (first = wins) with every AAR's res/ through aapt v1, writing
#       target/generated-sources/aapt/**/R.java   (app package + each library package)
#       target/android/resources.ap_               (binary resource apk for Robolectric)
#  3. relocates the kotlinx.android.synthetic compiler plugin for kotlin-maven-plugin;
#  4. writes target/test-classes/com/android/tools/test_config.properties,
#     which Robolectric's DefaultManifestFactory reads.
set -euo pipefail

PKG="${1:?usage: android-build.sh <app package> [build dir]}"
BASE="$(pwd)"
T="${2:-$BASE/target}"
AAPT="${AAPT:-aapt}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-build.sh: needs aapt and $FRAMEWORK_RES (apt-get install aapt android-framework-res)" >&2
  exit 1
fi

# ---- 1. AARs: unpack, classes onto the class path ----------------------------
# target/aar/main/*.aar = compile/runtime scope, target/aar/test/*.aar = all scopes.
X="$T/aar/exploded"
unzip_to() { # $1 = archive, $2 = dir
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
explode() { # $1 = aar file -> prints its exploded dir
  local a="$1" d="$X/$(basename "$1" .aar)"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unzip_to "$a" "$d"
  fi
  echo "$d"
}
add_classes() { # $1 = exploded aar dir, $2 = class dir
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip_to "$j" "$2"
  done
}
main_aars=()
for a in "$T"/aar/main/*.aar; do
  [ -f "$a" ] || continue
  d="$(explode "$a")"; main_aars+=("$d")
  add_classes "$d" "$T/classes"
done
for a in "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$T/aar/main/$(basename "$a")" ] && continue   # already on the main class path
  add_classes "$(explode "$a")" "$T/test-classes"
done

# ---- 2. resources: aapt package -----------------------------------------------
GEN="$T/generated-sources/aapt"
OUT="$T/android"
rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT"

res_args=(-S "$BASE/src/main/res")
extra=()
for d in "${main_aars[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # A library whose R.txt is non-empty has classes that read <its package>.R
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p="$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')"
    [ -n "$p" ] && [ "$p" != "$PKG" ] && extra+=("$p")
  fi
done
# aapt v1 (unlike aapt2) rejects a forward reference "@id/x" when "@+id/x" comes later
# in the same file (e.g. stripe-android's card_input_widget.xml): pre-declare every
# "@+id/" name of every res dir as <item type="id"/> in a generated overlay.
mkdir -p "$OUT/ids-res/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for ((i = 1; i < ${#res_args[@]}; i += 2)); do
    grep -rhoE '@\+id/[A-Za-z0-9_]+' --include='*.xml' "${res_args[$i]}" || true
  done | sed 's#^@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$OUT/ids-res/values/ids.xml"
res_args+=(-S "$OUT/ids-res")

extra_pkgs="$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)"
extra_args=()
[ -n "$extra_pkgs" ] && extra_args=(--extra-packages "$extra_pkgs")

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  "${extra_args[@]}" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# ---- 3. kotlinx.android.synthetic plugin for kotlin-maven-plugin ----------------
# kotlin-android-extensions.jar is built for kotlin-compiler-embeddable (IntelliJ under
# org.jetbrains.kotlin.com.intellij); kotlin-maven-plugin runs the unshaded kotlin-compiler.
TOOLS="$T/tools"
if [ -f "$TOOLS/kotlin-android-extensions.jar" ] && \
   [ ! "$TOOLS/kotlin-android-extensions-maven.jar" -nt "$TOOLS/kotlin-android-extensions.jar" ]; then
  java -cp "$TOOLS/asm.jar:$TOOLS/asm-commons.jar:$TOOLS/asm-tree.jar" "$BASE/tools/Relocate.java" \
    "$TOOLS/kotlin-android-extensions.jar" "$TOOLS/kotlin-android-extensions-maven.jar"
fi

# ---- 4. Robolectric build-system config ---------------------------------------
CFG="$T/test-classes/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF

echo "android-build.sh: $(( ${#res_args[@]} / 2 )) res dirs, R for $PKG:$extra_pkgs"
