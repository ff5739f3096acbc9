#!/usr/bin/env bash
# Runs a command with the app's outside services up on this machine: a real redis-server and the REST server
# replacement (stubs/server), both on loopback; stops them afterwards and exits with the command's status.
# Settings: SERVER_PORT (default 18080) and REDIS_PORT (default 6390).
set -u
cd "$(dirname "$0")/.."
export SERVER_PORT=${SERVER_PORT:-18080} REDIS_PORT=${REDIS_PORT:-6390}
logs=${LOG_DIR:-target/services}; mkdir -p "$logs"
redis-server --bind 127.0.0.1 --port "$REDIS_PORT" --save '' --appendonly no > "$logs/redis.log" 2>&1 &
redis_pid=$!
PORT=$SERVER_PORT REDIS_HOST=127.0.0.1 bash stubs/server/run.sh > "$logs/server.log" 2>&1 &
server_pid=$!
stop() { kill "$server_pid" "$redis_pid" 2>/dev/null; pkill -P "$server_pid" 2>/dev/null; wait 2>/dev/null; }
trap stop EXIT
for i in $(seq 1 240); do
  grep -q 'listening on' "$logs/server.log" 2>/dev/null && break
  kill -0 "$server_pid" 2>/dev/null || { cat "$logs/server.log"; exit 1; }
  sleep 0.5
done
grep 'listening on' "$logs/server.log"
"$@"
