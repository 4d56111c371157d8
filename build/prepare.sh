#!/usr/bin/env bash
# Build step before javac (called by pom.xml): unpacks the AARs into class folders, makes the R
# classes and the resource package with Debian's aapt, points Glide 3 at androidx.fragment, and
# compiles the replacement server of stubs/server with its certificate.
# Arguments: target folder, Glide's jar.
set -euo pipefail
T=$1 GLIDE=$2
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar) d=$T/aar/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  out=$T/classes; case $n in androidx.test.*) out=$T/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ "$out" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows no aapt2 shorthand <id name="x"/>
    { grep -rlZ '<id name=' "$d/res" || true; } | xargs -0r sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g'
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# android:lStar (androidx.core) is newer than Debian's framework-res.apk: a tiny "android" package knows it.
L=$T/lstar && mkdir -p "$L/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$L/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$L/res/values/public.xml"
aapt package -f -x -M "$L/AndroidManifest.xml" -S "$L/res" -I "$FW" -F "$L/lstar.apk"
{ aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -I "$FW" -I "$L/lstar.apk" -J "$T/generated-sources/r" -F "$T/app.ap_" 2>&1 1>&3 | { grep -v 'beyond type entryCount' >&2 || true; }; } 3>&1
# src/main/java holds its own Manifest class for the permission that aapt would write again
rm -f "$T/generated-sources/r/com/obsaro/clinic/apollo/Manifest.java"
python3 "$B/build/relink.py" "$GLIDE" "$T/classes"
mkdir -p "$T/server-classes"
javac -nowarn -cp "$T/server-lib/*" -d "$T/server-classes" "$B"/stubs/server/src/*.java
bash "$B/stubs/server/make-cert.sh" "$T/stub-server.jks"
