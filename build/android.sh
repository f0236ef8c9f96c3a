#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/android/aars and puts their classes into
# target/classes (Maven puts no AAR on a class path; test-only ones go to target/android/test).
# Then runs Debian's aapt over the app's resources and theirs: R.java for the app and
# every library package, plus target/android/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
gen=target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/test" "$out/res" "$gen"
mkdir -p "$out/aar" target/classes "$out/test" "$out/res" "$gen"

packages=()
res_dirs=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    unzip -qo "$aar" -d "$dir"
    target=target/classes
    case "$name" in monitor-*) target="$out/test" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target"
    done
    [ "$target" = "$out/test" ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        staged="$out/res/$name"
        cp -r "$dir/res" "$staged"
        # aapt1 reads no aapt2 forms: rewrite them in the staged copy.
        find "$staged" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        find "$staged" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_dirs+=(-S "$staged")
    fi
done

# aapt1 has no navigation type: graphs are compiled as xml, and R.navigation points at those ids.
app_res="$out/res/app"
cp -r src/main/res "$app_res"
if [ -d "$app_res/navigation" ]; then
    mkdir -p "$app_res/xml"
    mv "$app_res"/navigation/*.xml "$app_res/xml/"
    rmdir "$app_res/navigation"
fi
find "$app_res" -name '*.xml' -exec sed -i 's#@navigation/#@xml/#g' {} +

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'nl.alvinor.socie' | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S "$app_res" "${res_dirs[@]}" \
    -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"

# R.navigation: one field per graph, the same id as R.xml's.
r="$gen/nl/alvinor/socie/R.java"
if [ -d src/main/res/navigation ]; then
    fields=""
    for graph in src/main/res/navigation/*.xml; do
        n=$(basename "$graph" .xml)
        fields+="        public static final int $n = R.xml.$n;"$'\n'
    done
    python3 - "$r" "$fields" <<'EOF'
import sys
path, fields = sys.argv[1], sys.argv[2]
src = open(path).read()
i = src.rstrip().rfind('}')
open(path, 'w').write(src[:i] + '    public static final class navigation {\n' + fields + '    }\n' + src[i:])
EOF
fi
