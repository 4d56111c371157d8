#!/bin/sh
# Prepares a clean Debian machine (run as root) for the app's build and tests against the
# stand-in backend: the tools the build needs, and the app's host names pointed at this machine.
set -e
dir=$(cd "$(dirname "$0")" && pwd)
missing=""
for p in aapt android-framework-res iputils-ping; do
  dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y $missing
fi
# add each "127.0.0.1 name" of stubs/hosts whose name /etc/hosts does not map yet
[ -z "$(tail -c 1 /etc/hosts)" ] || echo >> /etc/hosts
while read -r ip name; do
  [ -n "$name" ] || continue
  grep -Eq "^[^#]*[[:space:]]$(echo "$name" | sed 's/\./\\./g')([[:space:]]|\$)" /etc/hosts || echo "$ip $name" >> /etc/hosts
done < "$dir/hosts"
