#!/usr/bin/env bash
# Local stand-in for the field database: starts PostgreSQL on 127.0.0.1:5432 when it isn't
# running and (re)creates the database obsavo_test from the shipped schema
# (src/main/sql/schema.sql) and the sample rows in stubs/obsavo-sample.sql.
# Log in with host localhost, port 5432, user postgres, password postgres, database obsavo_test.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export PGHOST=127.0.0.1 PGPORT=5432 PGUSER=postgres PGPASSWORD="${PGPASSWORD:-postgres}"
export PGOPTIONS="-c client_min_messages=warning"
if ! pg_isready -q; then
  pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql | sort -n | tail -n 1)" main start
  for _ in $(seq 30); do pg_isready -q && break; sleep 1; done
fi
psql -q -d postgres -c 'DROP DATABASE IF EXISTS obsavo_test WITH (FORCE)' -c 'CREATE DATABASE obsavo_test'
psql -q -v ON_ERROR_STOP=1 -d obsavo_test -f "$here/../src/main/sql/schema.sql" \
  -f "$here/obsavo-sample.sql"
echo "obsavo_test is ready on 127.0.0.1:5432"
