#!/usr/bin/env bash
# Stand-in for the Oracle server: PostgreSQL (Debian's package) on this machine, with the
# role and database of src/main/resources/InterfaceDatabaseConn.properties and the plain tables.
# The object types, arrays, CLOBs and stored functions run only on Oracle (src/main/sql/dm-oracle.sql).
set -euo pipefail
cd "$(dirname "$0")/.."
command -v pg_ctlcluster >/dev/null || { apt-get update -qq && apt-get install -y -qq postgresql; }
version=$(ls /etc/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q online || pg_ctlcluster "$version" main start
as_postgres() { su postgres -c "$*"; }
as_postgres "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='dm'\"" | grep -q 1 \
  || as_postgres "psql -c \"CREATE ROLE dm LOGIN PASSWORD 'dm'\""
as_postgres "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='dm'\"" | grep -q 1 \
  || { as_postgres "createdb -O dm dm" && PGPASSWORD=dm psql -h localhost -U dm -d dm -q -f src/main/sql/dm-tables.sql; }
echo "PostgreSQL stand-in ready: jdbc:postgresql://localhost:5432/dm (dm/dm)"
