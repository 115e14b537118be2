#!/bin/bash
# Makes R.java and target/resources.ap_ with Debian's aapt from src/main/res and the AARs' res,
# and puts the AARs' classes where javac and the tests find them (Maven puts no AAR on a class path).
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/generated-sources/r target/test-aar-classes
mkdir -p target/aar target/classes target/generated-sources/r target/test-aar-classes
unpack() { # unpack AAR into-folder
    local d=target/aar/$(basename "$1" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
    done
    aar_dir=$d
}
res=() pkgs=()
for aar in $(tr ':' ' ' < target/aars.txt); do
    unpack "$aar" target/classes
    [ -n "$(ls -A "$aar_dir/res" 2>/dev/null)" ] || continue
    # aapt (v1) does not know aapt2's <id name="x"/>.
    grep -rl '<id name=' "$aar_dir/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g'
    res+=(-S "$aar_dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$aar_dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview.R is src/main/java/androidx/cardview/R.java.
    [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
done
for aar in $(tr ':' ' ' < target/test-aars.txt); do
    unpack "$aar" target/test-aar-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
