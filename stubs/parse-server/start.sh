#!/usr/bin/env bash
# The app's backend stand-in: starts Debian's PostgreSQL (loopback only) and the local Parse
# server in this folder, then waits until the server has written its config and seed data.
# Idempotent: a second run with the server up returns at once.
set -euo pipefail
cd "$(dirname "$0")"
BASE=http://127.0.0.1:${PORT:-1337}

if curl -fs "$BASE/ready" > /dev/null 2>&1; then
  exit 0
fi

PG_VERSION=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
if ! pg_lsclusters -h | grep -q "^$PG_VERSION main "; then
  pg_createcluster "$PG_VERSION" main > /dev/null
fi
echo "listen_addresses = '127.0.0.1'" > "/etc/postgresql/$PG_VERSION/main/conf.d/loopback.conf"
pg_ctlcluster "$PG_VERSION" main start 2> /dev/null || true
for _ in $(seq 60); do
  pg_isready -q -h 127.0.0.1 && break
  sleep 0.5
done

as_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = 'app'")" != 1 ]; then
  as_postgres -c "CREATE ROLE app LOGIN PASSWORD 'app'"
fi
if [ "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = 'app'")" != 1 ]; then
  as_postgres -c "CREATE DATABASE app OWNER app"
fi

if [ ! -d node_modules ] || [ package-lock.json -nt node_modules ]; then
  npm ci --no-audit --no-fund --loglevel=error
fi

nohup node index.js > server.log 2>&1 &
for _ in $(seq 120); do
  if curl -fs "$BASE/ready" > /dev/null 2>&1; then
    exit 0
  fi
  if ! kill -0 $! 2> /dev/null; then
    cat server.log >&2
    exit 1
  fi
  sleep 0.5
done
echo "The backend stand-in did not get ready; see stubs/parse-server/server.log" >&2
exit 1
