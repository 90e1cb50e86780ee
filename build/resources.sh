#!/usr/bin/env bash
# Does in a plain Maven build what the Android build would: puts the AARs' classes on the class path,
# links the app's and the libraries' resources with Debian's aapt2, writes R for the app and for each
# library package, and tells Robolectric where the linked resources are. Maven runs it in generate-sources.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/compiled" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/compiled" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"

# classes.jar and libs/*.jar of each AAR, unpacked into the class folder of its scope
unpack() {
    local aar=$1 classes=$2 dir=$T/aar/$(basename "$1" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    true
}
for aar in "$T"/test-aars/*.aar; do unpack "$aar" "$T/test-classes"; done
overlays=()
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    dir=$T/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/compiled/$(basename "$dir").zip"
        overlays+=(-R "$T/compiled/$(basename "$dir").zip")
    fi
done
aapt2 compile --dir src/main/res -o "$T/compiled/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml "${overlays[@]}" -R "$T/compiled/app.zip" \
    --auto-add-overlay --java "$T/generated-sources/r" --output-text-symbols "$T/R.txt" -o "$T/resources.ap_"

# one R per library package: the symbols of its R.txt with the ids of the app's link
for manifest in "$T"/aar/*/AndroidManifest.xml; do
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1
done | sort -u | while read -r package; do
    symbols=()
    for manifest in "$T"/aar/*/AndroidManifest.xml; do
        dir=$(dirname "$manifest")
        if grep -q "package=\"$package\"" "$manifest" && [ -s "$dir/R.txt" ]; then symbols+=("$dir/R.txt"); fi
    done
    [ ${#symbols[@]} -gt 0 ] || continue
    mkdir -p "$T/generated-sources/r/${package//.//}"
    awk -v package="$package" '
        FNR == NR { linked[$2 " " $3] = $0; next }
        !(($2 " " $3) in linked) || (($2 " " $3) in seen) { next }
        {
            seen[$2 " " $3] = 1
            $0 = linked[$2 " " $3]
            if ($1 == "int[]") { value = $0; sub(/^[^{]*/, "", value); field = "int[] " $3 " = " value }
            else field = "int " $3 " = " $4
            body[$2] = body[$2] "        public static " field ";\n"
        }
        END {
            print "package " package ";\n\npublic final class R {"
            for (type in body) printf "    public static final class %s {\n%s    }\n", type, body[type]
            print "}"
        }' "$T/R.txt" "${symbols[@]}" > "$T/generated-sources/r/${package//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalvavia.call2zconn
EOF
