#!/usr/bin/env bash
# Maven resolves AARs but puts none on a class path: unpack each AAR copied into $1, put its
# classes.jar and libs/*.jar into the class folder $2, and with "aapt" as $3 compile the app's
# resources with the AARs' into R (target/generated-sources/r) and target/resources.ap_.
set -euo pipefail
aars=$1 classes=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes"
for dir in "$aars"/*/; do
    aar=$(ls "$dir"*.aar 2>/dev/null | head -n 1) || true
    [ -n "$aar" ] || continue
    [ -f "$dir/AndroidManifest.xml" ] || (cd "$dir" && unzip -qo "$aar")
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
done
[ "${3:-}" = aapt ] || exit 0
res=() packages=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.core ]; then packages+=("$package"); fi
done
out="$base/target/generated-sources/r"
mkdir -p "$out"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -J "$out" -F "$base/target/resources.ap_"
