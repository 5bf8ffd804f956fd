#!/bin/bash
# Stops the server stand-in started by stubs/server/start.sh (run from anywhere).
cd "$(dirname "$0")/../.."
PIDFILE=target/server/server.pid
[ -f "$PIDFILE" ] || exit 0
PID=$(cat "$PIDFILE")
if kill "$PID" 2>/dev/null; then
	for i in $(seq 1 50); do
		kill -0 "$PID" 2>/dev/null || break
		sleep 0.1
	done
	kill -9 "$PID" 2>/dev/null || true
fi
rm -f "$PIDFILE"
