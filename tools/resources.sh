#!/usr/bin/env bash
# The Android part of the build, run by Maven (antrun, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, jetifies the two pre-AndroidX ones, puts their
# classes on the class paths, links src/main/res with the AARs' res through Debian's aapt1 into
# the resource apk Robolectric loads, compiles the R classes aapt makes and checks that every name
# the first commit's R.java holds kept its id.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
PKG=zennotec.launcher.jarvis
rm -rf $T/aar $T/r-src
mkdir -p $T/aar $T/r-src $T/classes $T/test-classes/com/android/tools

packages=()
res=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  case "$name" in
    *slidinguppanel*|*view-pager-transforms*)
      java -cp "$JETIFIER_CLASSPATH" tools/Jetify.java "$aar" "$T/aar/$name-jetified.aar"
      aar=$T/aar/$name-jetified.aar ;;
  esac
  dir=$T/aar/$name
  unzip -qo "$aar" -d "$dir"
  case "$aar" in */aars/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt2-only syntax that aapt1 does not read (and one attr that only aapt2 gives a format)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' \
      -e 's/<attr name="riv_corner_radius"\/>/<attr format="dimension" name="riv_corner_radius"\/>/' \
      -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$dir/res")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
  -J $T/r-src -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/r-src -name R.java)

# Each name of the first commit's R.java that res defines keeps its id (public.xml); anim and
# attr get aapt1's ids, and styleable entries are indexes, not ids.
ids() { sed -n -e '/class [a-z]* {/ s/.*class \([a-z]*\) {.*/@\1/p' \
  -e 's/.*public static final int \([A-Za-z0-9_]*\) *= *\(0x[0-9a-f]*\|[0-9]*\);.*/\1 \2/p' "$1" |
  awk '/^@/ {t = substr($1, 2); next} {printf "%s.%s %s\n", t, $1, ($2 ~ /^0x/ ? $2 : sprintf("0x%08x", $2))}' | sort; }
ids src/main/java/zennotec/launcher/jarvis/R.java > $T/r-first.txt
ids $T/r-src/zennotec/launcher/jarvis/R.java > $T/r-now.txt
moved=$(join $T/r-first.txt $T/r-now.txt | awk '$2 != $3 && $1 !~ /^(anim|attr|styleable)\./')
if [ -n "$moved" ]; then
  echo "Ids that differ from the first commit's R.java:"; echo "$moved"; exit 1
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF
