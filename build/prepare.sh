#!/usr/bin/env bash
# Android steps that Maven has no plugin for here: unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the class path (target/classes, or target/testlibclasses for test-only ones), links the app's
# and the libraries' res with Debian's aapt into R classes and target/app.ap_, gathers the assets (with jQuery) and
# tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
TEST_ONLY="monitor espresso-idling-resource"
# these two packages keep the R classes checked in under src/main/java
OWN_R="androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate"

rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/testlibclasses" "$T/generated-sources/r" "$T/assets"
res_args=(-S src/main/res)
extra=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    case " $TEST_ONLY " in
        *" $name "*) unzip -qn "$dir/classes.jar" -d "$T/testlibclasses"; continue ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qn "$dir/classes.jar" -d "$T/classes"
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case " $OWN_R " in *" $pkg "*) ;; *) extra+=("$pkg") ;; esac
    if [ -d "$dir/res" ]; then
        # what Debian's aapt (v1) does not read in these AARs
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
done

rm -rf "$T/assets" && mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
jquery=$(tr ':' '\n' < "$T/classpath.txt" | grep '/jquery-.*\.jar$' | head -1)
unzip -qjo "$jquery" '*/jquery.min.js' -d "$T/assets"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
    -A "$T/assets" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$T/app.ap_"


mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.norlavik.hdskinseditorforminecraftpe
EOF
