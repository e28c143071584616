#!/usr/bin/env bash
# Android pre-build step, run by Maven in generate-sources:
#  unpacks the AARs that copy-dependencies put in target/aar-files, puts their classes in target/classes,
#  makes their res readable by Debian's aapt 1, runs aapt over the app's and the libraries' res,
#  writes R for com.fenralor and for each library package, and the config that points Robolectric at the
#  manifest and the resource apk.
# Usage: android-prebuild.sh <basedir> <target> <framework-res.apk>
set -eu
base=$1 target=$2 framework=$3
aars=$target/aar-files unpacked=$target/aar gen=$target/generated-sources/aapt classes=$target/classes
rm -rf "$unpacked" "$gen" "$classes"
mkdir -p "$unpacked" "$gen" "$classes" "$target/generated-test-resources/aapt/com/android/tools"

res_dirs=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' >/dev/null 2>&1 || true
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' >/dev/null 2>&1 || true
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$dir/res" ]; then
        # aapt 1 (API 29) cannot read some of what aapt2 writes for newer SDKs.
        find "$dir/res" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -J "$gen" -F "$target/resources.ap_"

r=$gen/com/fenralor/R.java
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$r"
inner=$(sed -n -E 's/^ *public static class ([a-z_]+) \{.*/\1/p' "$r")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
    [ "$pkg" = com.fenralor ] && continue
    out=$gen/${pkg//.//}/R.java
    mkdir -p "$(dirname "$out")"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for c in $inner; do echo "    public static final class $c extends com.fenralor.R.$c {}"; done
        echo "}"
    } > "$out"
done

cat > "$target/generated-test-resources/aapt/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fenralor
EOF
echo "android-prebuild: $((${#res_dirs[@]} / 2)) library res dirs, R for ${#packages[@]} packages"
