#!/bin/bash
# Builds the stand-in REST server if needed and starts it in the foreground.
# PORT (default 18080), REDIS_HOST / REDIS_PORT (default 127.0.0.1:6379); the server prints where it listens.
set -e
DIR="$(cd "$(dirname "$0")" && pwd)"
BUILD="${SERVER_BUILD:-$DIR/target}"
JAR="$BUILD/server.jar"
if [ ! -f "$JAR" ] || [ -n "$(find "$DIR/src" "$DIR/pom.xml" -newer "$JAR" -print -quit)" ]; then
  mvn -q -f "$DIR/pom.xml" package -Dbuild.dir="$BUILD"
fi
exec java -Dport="${PORT:-18080}" -Dredis.host="${REDIS_HOST:-127.0.0.1}" -Dredis.port="${REDIS_PORT:-6379}" \
  -Ddata.dir="$DIR/data" -jar "$JAR"
