#!/bin/bash
# Starts the server stand-in (stubs/server/Server.java) in the background on 127.0.0.1:80 and :443.
# Run from the repo root: bash stubs/server/start.sh   (stop it with: bash stubs/server/stop.sh)
# Makes target/server/truststore.jks (password changeit) holding the certificate of a fresh key
# that names every host in stubs/server/hosts; logs to target/server/server.log.
set -e
cd "$(dirname "$0")/../.."
OUT=target/server
bash stubs/server/stop.sh
mkdir -p "$OUT"
javac -encoding UTF-8 -d "$OUT" stubs/server/*.java

SAN=$(awk '{ for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/server/hosts)
rm -f "$OUT/server.jks" "$OUT/server.cer" "$OUT/truststore.jks"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=client.app.example" \
	-ext "SAN=$SAN" -keystore "$OUT/server.jks" -storetype JKS -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -rfc -alias server -keystore "$OUT/server.jks" -storepass changeit -file "$OUT/server.cer" 2>/dev/null
keytool -importcert -noprompt -alias server -file "$OUT/server.cer" -keystore "$OUT/truststore.jks" -storetype JKS \
	-storepass changeit 2>/dev/null

nohup java -Djava.awt.headless=true -Dfile.encoding=UTF-8 -cp "$OUT" Server stubs/server/seed.json "$OUT/server.jks" \
	> "$OUT/server.log" 2>&1 < /dev/null &
echo $! > "$OUT/server.pid"

for i in $(seq 1 100); do
	if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
		echo "server stand-in up (pid $(cat "$OUT/server.pid"), log $OUT/server.log)"
		exit 0
	fi
	if ! kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null; then
		break
	fi
	sleep 0.2
done
echo "server stand-in failed to start:" >&2
cat "$OUT/server.log" >&2
exit 1
