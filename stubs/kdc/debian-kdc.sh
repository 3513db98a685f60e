#!/bin/sh
# Plain stand-in setup for the Kerberos domain controller of the Kerberos (SPNEGO) log-on: Debian's
# MIT KDC (packages krb5-kdc, krb5-admin-server; kinit is in krb5-user) for the realm LOCALHOST on
# localhost:PORT, its database in DIR, with the users of the business-logic server stand-in and
# their passwords (stubs/src/main/resources/standin/erp/erp-data.xml) and the server's principal
# HTTP/localhost with the password SERVICE_PASSWORD. DIR/krb5.conf is the clients' configuration
# (KRB5_CONFIG=DIR/krb5.conf kinit jdoe). The KDC then runs in the foreground.
#
# usage: stubs/kdc/debian-kdc.sh DIR PORT SERVICE_PASSWORD
set -e
dir=$(mkdir -p "$1" && cd "$1" && pwd)
port=$2
data=$(dirname "$0")/../src/main/resources/standin/erp/erp-data.xml
cat > "$dir/kdc.conf" <<END
[kdcdefaults]
	kdc_ports = $port
	kdc_tcp_ports = $port
[realms]
	LOCALHOST = {
		database_name = $dir/principal
		key_stash_file = $dir/stash
		acl_file = $dir/kadm5.acl
		kdc_ports = $port
		kdc_tcp_ports = $port
	}
[logging]
	kdc = FILE:$dir/kdc.log
END
cat > "$dir/krb5.conf" <<END
[libdefaults]
	default_realm = LOCALHOST
	dns_lookup_kdc = false
	dns_canonicalize_hostname = false
	rdns = false
[realms]
	LOCALHOST = {
		kdc = localhost:$port
	}
[domain_realm]
	localhost = LOCALHOST
END
export KRB5_CONFIG="$dir/krb5.conf" KRB5_KDC_PROFILE="$dir/kdc.conf"
rm -f "$dir"/principal*
kdb5_util create -s -r LOCALHOST -P "$(od -An -N12 -tx1 /dev/urandom | tr -d ' \n')" > /dev/null
sed -n 's/.*<user login="\([^"]*\)" password="\([^"]*\)".*/\1 \2/p' "$data" | while read user password; do
	kadmin.local -r LOCALHOST -q "addprinc -pw $password $user" > /dev/null
done
kadmin.local -r LOCALHOST -q "addprinc -pw $3 HTTP/localhost" > /dev/null
exec krb5kdc -n -r LOCALHOST -P "$dir/kdc.pid"
