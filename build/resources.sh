#!/bin/sh
# Unpacks the AAR dependencies, compiles all resources with aapt into target/resources.ap_ and
# writes R.java for the app, every library package and the project packages that have no R.java.
# Args: target dir, manifest, res dir, framework apk, project packages (colon separated)
set -e
t=$1; manifest=$2; res=$3; fw=$4; own=$5
cd "$t"
for f in aar-files/*.aar; do d=aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"; unzip -q -o "$d/classes.jar" -d classes -x 'META-INF/*'; done
# aapt (v1) reads neither forward "@id/" references nor re-declared formats of android: attributes
sed -i 's|"@id/|"@+id/|g' aar/*/res/layout*/*.xml
sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' aar/*/res/values*/*.xml
pk=$(for m in aar/*/AndroidManifest.xml; do [ -d "$(dirname "$m")/res" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m"; done | sort -u | tr '\n' ':')
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -M "$manifest" -S "$res" $(for d in aar/*/res; do echo -S $d; done) \
  --extra-packages "$pk$own" -I "$fw" -J generated-sources/r -F resources.ap_
