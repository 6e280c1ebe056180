#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes) and makes R
# and target/app.apk (resources, assets, manifest) with Debian's aapt.
set -e
cd target
rm -rf aars gen
mkdir -p aars gen classes
res=() pkgs=()
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# aapt 1 lacks the <id name=...> shorthand
grep -rl '<id name=' aars --include='*.xml' | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)
