#!/bin/sh
# Installs what the build needs (Debian's aapt and framework-res.apk, Maven) when missing, then builds and
# runs the tests with Maven. Extra arguments go to Maven.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v mvn >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y aapt android-framework-res maven
fi
exec mvn -B test "$@"
