#!/usr/bin/env bash
# Stand-in for the app's chat backend / socket server, which can't be had here: starts or stops it.
# Usage: stubs/server/standin.sh start|stop   (works from any directory; paths are from the repository root)
#   start: make target/certs if missing, build stubs/server if stale, stop a previous stand-in,
#          launch it in the background (log: target/standin.log, pid: target/standin.pid), wait until ready.
#   stop:  stop the stand-in named by target/standin.pid.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")/../.."

SERVER=stubs/server
JAR="$SERVER/target/standin-server-1.0.jar"
CLASSPATH_FILE="$SERVER/target/classpath.txt"
PID_FILE=target/standin.pid
LOG=target/standin.log
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"

stop() {
  [ -f "$PID_FILE" ] || return 0
  local pid
  pid="$(cat "$PID_FILE")"
  # Only a live process that is really the stand-in (the pid may have been reused).
  if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && tr '\0' ' ' < "/proc/$pid/cmdline" | grep -q 'standin.StandInServer'; then
    kill "$pid"
    for _ in $(seq 50); do
      kill -0 "$pid" 2>/dev/null || break
      sleep 0.2
    done
    if kill -0 "$pid" 2>/dev/null; then
      kill -9 "$pid" 2>/dev/null || true
    fi
    echo "stand-in $pid stopped"
  fi
  rm -f "$PID_FILE"
}

needs_build() {
  [ ! -f "$JAR" ] || [ ! -f "$CLASSPATH_FILE" ] || [ -n "$(find "$SERVER/src" "$SERVER/pom.xml" -newer "$JAR" -print -quit)" ]
}

start() {
  mkdir -p target
  if [ ! -s target/certs/standin.p12 ] || [ ! -s target/certs/hosts ]; then
    "$SERVER/gen-certs.sh" target/certs
  fi
  if needs_build; then
    echo "building the stand-in"
    mvn -q -B -Dstyle.color=never -f "$SERVER/pom.xml" package -DskipTests
  fi
  stop
  : > "$LOG"
  nohup "$JAVA" -cp "$JAR:$(cat "$CLASSPATH_FILE")" standin.StandInServer \
    "$SERVER/data.json" target/certs/standin.p12 > "$LOG" 2>&1 < /dev/null &
  local pid=$!
  echo "$pid" > "$PID_FILE"
  for _ in $(seq 120); do
    if grep -q 'stand-in ready' "$LOG"; then
      echo "stand-in ready (pid $pid, log $LOG)"
      return 0
    fi
    if ! kill -0 "$pid" 2>/dev/null; then
      echo "stand-in exited before it was ready; end of $LOG:" >&2
      tail -n 30 "$LOG" >&2
      rm -f "$PID_FILE"
      return 1
    fi
    sleep 0.5
  done
  echo "stand-in not ready after 60 s; end of $LOG:" >&2
  tail -n 30 "$LOG" >&2
  stop
  return 1
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
