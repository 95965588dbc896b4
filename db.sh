#!/bin/sh
# Installs and starts a local MariaDB server, which stands in for the production MySQL server, and loads schema.sql.
set -e
dpkg -s mariadb-server >/dev/null 2>&1 || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server; }
service mariadb start
mariadb < "$(dirname "$0")/schema.sql"
