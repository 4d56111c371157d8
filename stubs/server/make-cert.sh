#!/bin/sh
# Makes the self-signed certificate of the stand-in backend (StubServer) for every host in
# stubs/hosts, as one JKS (storepass "changeit") that is both the server's key store and the
# trust store of the app's tests. Skips when the file exists. Usage: make-cert.sh [file.jks]
set -e
dir=$(cd "$(dirname "$0")" && pwd)
jks=${1:-$dir/../../target/stub-server.jks}
[ -f "$jks" ] && exit 0
mkdir -p "$(dirname "$jks")"
san=$(awk '!/^#/ && NF > 1 { printf "dns:%s,", $2 }' "$dir/../hosts")ip:127.0.0.1
keytool -genkeypair -keystore "$jks" -storetype JKS -storepass changeit -keypass changeit -alias stub-server \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.clinic.example, O=Clinic stub server" -ext "SAN=$san"
# the same certificate again as a trusted entry, for trust managers that only read those
keytool -exportcert -keystore "$jks" -storepass changeit -alias stub-server -file "$jks.cer"
keytool -importcert -noprompt -keystore "$jks" -storepass changeit -alias stub-server-trust -file "$jks.cer"
rm -f "$jks.cer"
