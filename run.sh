#!/bin/sh
# Start command: builds the MIDlet, starts the backend replacement (stubs/backend) on this machine,
# then the MIDlet in MicroEmulator's window on $DISPLAY (Xvfb here).
# Usage: ./run.sh [--upgrade VERSION URL]
set -e
cd "$(dirname "$0")"
PORT=${BACKEND_PORT:-18080}
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp target/classes backend.BackendServer "$PORT" "$@" &
BACKEND=$!
trap 'kill $BACKEND' EXIT INT TERM
sleep 1
# The stand-ins in target/classes come before MicroEmulator's jar; the backend is also the HTTP
# proxy, so the fixed hosts the code names are answered on this machine.
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" \
     -Dmicroedition.location.version=1.0 -Dmicroedition.media.version=1.1 \
     -Dgps.position="${GPS_POSITION:-31.1882,121.4365}" \
     -cp "target/classes:$(cat target/classpath.txt)" \
     org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem com.zalrano.midlet.Main
