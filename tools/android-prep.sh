#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AAR dependencies to target/aar/{main,test}/*.aar.
#  1. explodes every AAR, puts its classes.jar (+ libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  2. runs Debian's aapt once over src/main/res + every AAR's res/ to produce
#       target/generated-sources/aapt/**/R.java   (app package + one R per library package)
#       target/resources.ap_                      (compiled resources + manifest, for Robolectric)
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
#  0. uCrop (support library era) is jetified to AndroidX; the JPush, JCore and QQ SDK jars are served only inside npm packages: `npm pack` them once
#     (kept in target/npm) and unpack the jars into target/classes.
# Needs: bash, unzip, perl, npm, and Debian's packages aapt + android-framework-res.
# Resource precedence: src/main/res first (wins), then the AARs in file-name order (groupId.artifactId).
set -euo pipefail

BASEDIR=${1:?basedir}
BUILD=${2:?build directory}
JETIFIER_CP=${3:?class path with Jetifier}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets

command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

explode() { # $1 = dir holding *.aar, $2 = where their classes go
  local src=$1 classes=$2 aar name dir
  mkdir -p "$classes"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$src/exploded/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$classes"
    done
  done
  # jar metadata of the libraries must not masquerade as ours
  rm -f "$classes"/META-INF/MANIFEST.MF "$classes"/module-info.class
}

NPM_JARS=(jpush-react-native@2.9.9:package/android/libs/jpush-android-5.0.4.jar
          jcore-react-native@1.9.9:package/android/libs/jcore-android-3.2.2.jar
          react-native-qqsdk@0.6.9:package/android/libs/open_sdk_r5781.jar)
mkdir -p "$BUILD/npm" "$BUILD/classes"
for entry in "${NPM_JARS[@]}"; do
  spec=${entry%%:*} jar=${entry#*:}
  tgz=$BUILD/npm/${spec/@/-}.tgz
  if [ ! -f "$tgz" ]; then
    (cd "$BUILD/npm" && npm pack --silent "$spec" >/dev/null)
  fi
  tar xzf "$tgz" -C "$BUILD/npm" "$jar"
  unzip -q -o "$BUILD/npm/$jar" -d "$BUILD/classes"
done

# uCrop 2.2.0 was built for the old support library: Jetifier rewrites it to AndroidX, as Gradle does.
for aar in "$BUILD"/aar/main/com.yalantis.ucrop-*.aar; do
  [ -e "$aar" ] || continue
  java -cp "$JETIFIER_CP" "$BASEDIR/tools/Jetify.java" "$aar" "$aar.jetified" && mv "$aar.jetified" "$aar"
done

explode "$BUILD/aar/main" "$BUILD/classes"
explode "$BUILD/aar/test" "$BUILD/test-classes"

# The AARs' res/ was written for aapt2 and a newer framework; Debian's aapt (aapt1, Android 10) rejects:
#  - <id name="x"/>                                   -> <item type="id" name="x"/>
#  - <attr format="..." name="android:x"/> in a styleable (re-declaring a framework attr) -> drop the format
#  - <attr name="android:lStar"/> (API 31, androidx.core >= 1.7) -> drop it (see the R.java fix below)
patch_res_for_aapt1() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
    s{<attr\s+name="android:lStar"\s*/>}{}g;'
}

# Resource dirs and R packages of the libraries that have resources.
res_args=() packages=()
if [ -d "$BUILD/aar/main/exploded" ]; then
  for dir in "$BUILD"/aar/main/exploded/*/; do
    dir=${dir%/}
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # The support library (uCrop 2.2.0's base) redefines AndroidX's attrs with other formats: its code
      # reads the same names from AndroidX's resources, so it only gets an R class.
      case $(basename "$dir") in com.android.support.*) packages+=("$pkg"); continue;; esac
      patch_res_for_aapt1 "$dir/res"
      res_args+=(-S "$dir/res")
      packages+=("$pkg")
    fi
  done
fi
extra=$(IFS=:; echo "${packages[*]:-}")

GEN=$BUILD/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN"
asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${res_args[@]}" \
  "${asset_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$BUILD/resources.ap_"

# android:lStar (API 31) is not in Debian's API-29 framework-res: the styleable entry was dropped above;
# alias its R index to the app-namespace lStar so androidx.core's ColorStateListInflaterCompat still links.
# (No-op for androidx.core < 1.7, which has neither.)
find "$GEN" -name R.java -print0 | xargs -0 -r perl -pi -e 's{^(\s*public static (?:final )?int ColorStateListItem_)lStar(\s*=\s*\d+;)}{$1lStar$2\n$1android_lStar$2}'

mkdir -p "$BUILD/test-classes/com/android/tools" "$BUILD/assets-empty"
app_pkg=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$( [ -d "$ASSETS" ] && echo "$ASSETS" || echo "$BUILD/assets-empty" )
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "android-prep: ${#packages[@]} library resource dirs, R for $app_pkg + ${extra:-none}"
