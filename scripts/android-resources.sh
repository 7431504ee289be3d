#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the classes of every AAR that
# maven-dependency-plugin copied to target/aars, and makes R and the resource package with
# Debian's aapt2, linked against Debian's framework-res.apk. Robolectric reads the package
# through com/android/tools/test_config.properties on the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.weltatra.app
# The manifest's package is the application id; R stays in the app's Java package.
MANIFEST_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)

rm -rf "$T/aar" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# Unpacks an AAR's classes.jar and libs/*.jar into a class folder.
unpack_classes() { # $1 = unpacked AAR, $2 = class folder
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2" -x 'module-info.class' 'META-INF/versions/*' 'META-INF/*.SF' 'META-INF/*.RSA'
  done
  return 0
}

libraries=()
packages=()
for aar in "$T"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$T/aar/$name"
  unpack_classes "$T/aar/$name" "$T/classes"
  # support-compat 28 is there for Parse's classes only: its resources clash with androidx's.
  case "$name" in support-compat-*) continue ;; esac
  if [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
    aapt2 compile --dir "$T/aar/$name/res" -o "$T/flat/$name.zip"
    libraries+=(-R "$T/flat/$name.zip")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -n 1)
    # androidx.recyclerview's R is the app's own src/main/java/androidx/recyclerview/R.java.
    [ "$package" != androidx.recyclerview ] && packages+=("$package")
  fi
done
for aar in "$T"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$T/aar/$name"
  unpack_classes "$T/aar/$name" "$T/test-classes"
done

aapt2 compile --dir src/main/res -o "$T/flat/app.zip"

# The ids that androidx/recyclerview/R.java fixes keep their values.
awk '/static final class/ { type = $5 }
     type != "styleable" && /public static final int [A-Za-z_]+ = [0-9]+;/ { gsub(";", "", $7); printf "%s:%s/%s = 0x%08x\n", pkg, type, $5, $7 }' \
  pkg="$MANIFEST_PACKAGE" src/main/java/androidx/recyclerview/R.java > "$T/stable-ids.txt"

aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libraries[@]}" -R "$T/flat/app.zip" \
  --custom-package "$APP_PACKAGE" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --stable-ids "$T/stable-ids.txt" \
  --java "$T/generated-sources/r" -o "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
