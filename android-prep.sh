#!/usr/bin/env bash
# Called by the pom (phase initialize): android-prep.sh TARGET [EXCLUDED_SOURCE ...]
# 1. Lays target/src: links to every file under src/main/java except the excluded ones.
# 2. Unpacks the AARs that Maven resolved (target/aars-*.txt) and puts their classes on the class paths.
# 3. Runs Debian's aapt: R.java for the app and each library package, and target/resources.ap_.
# 4. Writes Robolectric's test_config.properties.
set -euo pipefail
target=$(cd "$(dirname "$1")" && pwd)/$(basename "$1"); shift
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target"

unz() { # unz ZIP DIR [members...]
  if command -v unzip >/dev/null; then unzip -qo "$@" 2>/dev/null || true
  else python3 -m zipfile -e "$1" "$2"; fi
}

# 1. sources (class output is laid anew each build, so no class of a file now out of the build stays)
rm -rf "$target/src" "$target/classes" "$target/test-classes" "$target/kaptStubs" "$target/generated-sources/kapt"
mkdir -p "$target/src"
excluded=$(printf '%s\n' "$@")
(cd "$root/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | while read -r f; do
  if ! grep -qxF "$f" <<<"$excluded"; then
    mkdir -p "$target/src/$(dirname "$f")"
    ln -s "$root/src/main/java/$f" "$target/src/$f"
  fi
done

# 2. AARs
aar_dirs=(); packages=()
stamp="$target/aar/.done"
for kind in main test; do
  list="$target/aars-$kind.txt"
  [ -f "$list" ] || continue
  dest="$target/classes"; [ "$kind" = test ] && dest="$target/test-classes"
  mkdir -p "$dest"
  tr ':' '\n' < "$list" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ "$kind" = test ] && grep -qF "$aar" "$target/aars-main.txt" 2>/dev/null; then continue; fi
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unz "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    # Kotlin finds top-level functions of a jar (navArgs, findNavController, ...) through its .kotlin_module file.
    [ -f "$dir/classes.jar" ] && command -v unzip >/dev/null && { unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true; }
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unz "$j" -d "$dest" -x 'META-INF/*'; done
    echo "$dir" >> "$target/aar-dirs-$kind.tmp"
  done
done

# aapt 1 rejects some aapt2 constructs in library res: rewrite them once.
if [ ! -f "$stamp" ]; then
  for res in "$target"/aar/*/res; do
    [ -d "$res" ] || continue
    find "$res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr [^>]*name="android:/ s| format="[^"]*"||' \
      -e 's|"@id/|"@+id/|g'
  done
  touch "$stamp"
fi

# 3. aapt
sargs=(-S "$root/src/main/res")
extra=()
if [ -f "$target/aar-dirs-main.tmp" ]; then
  while read -r dir; do
    [ -d "$dir/res" ] && sargs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="//;s/"//')
      [ -n "$pkg" ] && extra+=("$pkg")
    fi
  done < <(awk '!seen[$0]++' "$target/aar-dirs-main.tmp")
fi
rm -f "$target"/aar-dirs-*.tmp
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
pkgs=$(printf '%s\n' "${extra[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
rm -f "$target/resources.ap_"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${sargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" ${pkgs:+--extra-packages "$pkgs"} \
  -F "$target/resources.ap_" 2>&1 | grep -v -e 'nothing matches overlay file' -e '^\s*$' -e 'watch-v20' || true
[ -f "$target/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# 4. Robolectric
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
EOF

# 5. The native library's stand-in (stubs/native), for the test JVM's java.library.path (pom).
mkdir -p "$target/native"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
cc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libyating-transcriber-lib.so" "$root/stubs/native/yating-transcriber-lib.c"
