#!/bin/sh
# Stand-in for the app's back-end servers (not the real service): compiles the stand-in server
# (JDK + jackson-databind 2.12.7 from the local Maven repository) and runs it in this process.
# Usage: stubs/server/run.sh [seed.json] [--bind 127.0.0.1] [--ports 443,8100,8180] [--no-stdin]
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
M2=${M2_REPO:-$HOME/.m2/repository}/com/fasterxml/jackson/core
CP=$M2/jackson-databind/2.12.7/jackson-databind-2.12.7.jar:$M2/jackson-core/2.12.7/jackson-core-2.12.7.jar:$M2/jackson-annotations/2.12.7/jackson-annotations-2.12.7.jar
if [ ! -f "$M2/jackson-databind/2.12.7/jackson-databind-2.12.7.jar" ]; then
    mvn -q dependency:get -Dartifact=com.fasterxml.jackson.core:jackson-databind:2.12.7 >&2
fi
OUT=${STANDIN_CLASSES:-${TMPDIR:-/tmp}/standin-classes}
mkdir -p "$OUT"
javac -nowarn -d "$OUT" -cp "$CP" "$HERE"/standin/*.java
SEED=$HERE/seed.json
case "$1" in ""|--*) ;; *) SEED=$1; shift ;; esac
exec java -cp "$OUT:$CP" standin.StandinServer "$SEED" --keystore "$HERE/../tls/server.p12" "$@"
