#!/usr/bin/env bash
# Android build step for Maven (generate-sources), with Debian's aapt v1:
#  1. explodes each AAR that maven-dependency-plugin copied to target/aar/{main,test}, patches its
#     res/ for aapt v1 and unzips its classes into target/classes (main) or target/test-classes;
#  2. builds the app's R classes (and each library's) and the resource apk that Robolectric reads.
# Arguments: base dir, build dir, app package, packages whose R.java is kept in src (colon list).
set -euo pipefail
base=$1 build=$2 pkg=$3 noR=${4:-}
fw=/usr/share/android-framework-res/framework-res.apk
out=$build/android exploded=$build/aar-exploded gen=$build/generated-sources/aapt
mkdir -p "$out" "$exploded" "$gen" "$build/classes" "$build/test-classes"

unz() { # zip, destination, [pattern]
  if command -v unzip >/dev/null; then unzip -qo "$1" ${3:-} -d "$2"
  else (cd "$2" && jar xf "$1" ${3:-}); fi
}

explode() { # aar, class dir
  local name dir
  name=$(basename "$1" .aar) dir=$exploded/$(basename "$1" .aar)
  if [ ! -f "$dir/.stamp" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unz "$1" "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 wants <item type="id">, and no format on android: attributes inside styleables
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    fi
    touch "$dir/.stamp"
  fi
  if [ -f "$dir/classes.jar" ]; then unz "$dir/classes.jar" "$2"; fi
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$2"; done
  return 0
}

mains=()
for aar in "$build"/aar/main/*.aar; do [ -f "$aar" ] && explode "$aar" "$build/classes" && mains+=("$exploded/$(basename "$aar" .aar)"); done
for aar in "$build"/aar/test/*.aar; do [ -f "$aar" ] && explode "$aar" "$build/test-classes"; done

# a tiny extra "android" package with the framework attributes that API 29 lacks
ext=$out/ext
mkdir -p "$ext/res/values"
cp "$base/android/android-ext-attrs.xml" "$ext/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$ext/AndroidManifest.xml"
aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -F "$out/android-ext.apk" 2>&1 \
  | grep -vE 'entry count inconsistent|is beyond type entryCount' || true

# resource dirs: the app's first, then each AAR's; library R packages for --extra-packages
res=(-S "$base/src/main/res")
extra=()
for dir in "${mains[@]}"; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$pkg" ] && [[ ":$noR:" != *":$p:"* ]]; then extra+=("$p"); fi
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extras=$(IFS=:; echo "${extra[*]}")
aapt_run() { # extra args
  aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "$@" \
    -I "$fw" -I "$out/android-ext.apk" --extra-packages "$extras" 2>&1 \
    | grep -vE 'entry count inconsistent|is beyond type entryCount' || true
}

# kept R classes: pin their ids, and every other type on a free type id (aapt v1 wants all pinned)
pins=()
IFS=: read -ra kept <<< "$noR"
for p in "${kept[@]}"; do
  [ -f "$base/src/main/java/${p//.//}/R.java" ] && pins+=("$base/src/main/java/${p//.//}/R.java")
done
tmp=$out/r-tmp
rm -rf "$tmp" && mkdir -p "$tmp"
if [ ${#pins[@]} -gt 0 ]; then
  aapt_run "${res[@]}" "${assets[@]}" -J "$tmp" --output-text-symbols "$tmp"
  pin=$out/pin-res/values
  mkdir -p "$pin"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk '/public static final class/ { t = $5 }
         /public static final int / && t != "styleable" {
           n = $5; v = $7; sub(/;$/, "", v); if (t == "style") gsub(/_/, ".", n)
           printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, v }' "${pins[@]}"
    used=$(awk '/public static final class/ { t = $5 } /public static final int / && t != "styleable" {
           v = $7; sub(/;$/, "", v); printf "%d %s\n", int(v / 65536) % 256, t }' "${pins[@]}" | sort -u)
    pinned=$(echo "$used" | awk '{print $2}' | sort -u)
    ids=$(echo "$used" | awk '{print $1}' | sort -un)
    next=4
    for t in $(awk '$1 == "int" && $2 != "styleable" { print $2 }' "$tmp/R.txt" | sort -u); do
      echo "$pinned" | grep -qx "$t" && continue
      while echo "$ids" | grep -qx "$next"; do next=$((next + 1)); done
      first=$(awk -v t="$t" '$1 == "int" && $2 == t { print $3; exit }' "$tmp/R.txt")
      printf '  <public type="%s" name="%s" id="0x7f%02x0000"/>\n' "$t" "$first" "$next"
      next=$((next + 1))
    done
    echo '</resources>'
  } > "$pin/public.xml"
  res=(-S "$out/pin-res" "${res[@]}")
  rm -rf "$tmp" && mkdir -p "$tmp"
fi
aapt_run "${res[@]}" "${assets[@]}" -J "$tmp" -F "$out/resources.ap_"
[ -f "$out/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# copy only the R.java files that changed, so javac does not recompile needlessly
(cd "$tmp" && find . -name R.java) | while read -r f; do
  if ! cmp -s "$tmp/$f" "$gen/$f"; then mkdir -p "$(dirname "$gen/$f")" && cp "$tmp/$f" "$gen/$f"; fi
done
