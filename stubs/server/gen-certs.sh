#!/usr/bin/env bash
# Stand-in for the app's chat backend / socket server, which can't be had here: makes the stand-in's
# self-signed certificate (PKCS12, password changeit; the server's key store AND the clients' trust store)
# and the hosts file for -Djdk.net.hosts.file. Nothing secret is committed; this runs at build time.
# Usage: gen-certs.sh [out-dir]   (default: target/certs under the repository root)
# Idempotent: keeps an existing certificate; rewrites the hosts file.
set -euo pipefail
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
OUT="${1:-$ROOT/target/certs}"
KEYTOOL="${KEYTOOL:-${JAVA_HOME:+$JAVA_HOME/bin/}keytool}"
mkdir -p "$OUT"
if [ ! -s "$OUT/standin.p12" ]; then
  rm -f "$OUT/standin.p12"
  "$KEYTOOL" -genkeypair -noprompt \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=stand-in test server" \
    -ext "SAN=dns:api.example,dns:chat-api.example,dns:chat-backend.example,dns:superadmin.portal.example,dns:share.example,dns:socket.chatserver.example" \
    -ext "EKU=serverAuth" \
    -storetype PKCS12 -keystore "$OUT/standin.p12" -storepass changeit -keypass changeit
fi
cat > "$OUT/hosts" <<'HOSTS'
127.0.0.1 localhost
127.0.0.1 api.example chat-api.example chat-backend.example superadmin.portal.example share.example
127.0.0.2 socket.chatserver.example
HOSTS
echo "certs in $OUT"
