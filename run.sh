#!/bin/sh
# Start command: builds the MIDlet, starts the backend replacement (stubs/backend) on this machine,
# then the MIDlet in MicroEmulator's window on $DISPLAY (Xvfb here).
# Usage: ./run.sh [--cn] [--zh] [--upgrade VERSION URL]
#   --cn  the China-server variant: a copy of the built lang_support.txt with server=cn
#         (target/cn/) goes ahead of the built one on the MIDlet's class path; give the phone an
#         IMEI with JAVA_OPTS=-Dcom.imei=NUMBER for its IMEI pages
#   --zh  the Chinese build (with or without --cn): the copy has code=zh-chs, local=中文 and
#         en=Chinese (the local language's labels in its texts and in English), so the texts
#         are lang_zh-chs.txt and the settings' Application tab offers 英文 / 中文 (English / Chinese)
# Environment: BACKEND_PORT (18080), GPS_POSITION (lat,lon), JAVA_OPTS (e.g. -Duser.home=DIR for
# a separate record store and file system), MICROEMU_ARGS (e.g. --rms memory).
set -e
JAVA_OPTS=${JAVA_OPTS:-}; MICROEMU_ARGS=${MICROEMU_ARGS:-}
cd "$(dirname "$0")"
PORT=${BACKEND_PORT:-18080}
CN=; ZH=
while [ "$1" = "--cn" ] || [ "$1" = "--zh" ]; do
    if [ "$1" = "--cn" ]; then CN=1; else ZH=1; fi; shift
done
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
if [ -n "$CN$ZH" ]; then
    mkdir -p target/cn
    sed -e "${CN:+s/#server=[^#]*#/#server=cn#/}" \
        -e "${ZH:+s/#code=[^#]*#/#code=zh-chs#/; s/#local=[^#]*#/#local=中文#/; s/#en=[^#]*#/#en=Chinese#/}" \
        target/classes/lang_support.txt > target/cn/lang_support.txt
    MICROEMU_ARGS="--appclasspath target/cn $MICROEMU_ARGS"
fi
java -cp target/classes backend.BackendServer "$PORT" "$@" &
BACKEND=$!
trap 'kill $BACKEND' EXIT INT TERM
sleep 1
# The stand-ins in target/classes come before MicroEmulator's jar; the backend is also the HTTP
# proxy for every host (lang_support.txt's localhost:18080 and the fixed hosts the code names),
# so all requests are answered on this machine.
java $JAVA_OPTS -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" -Dhttp.nonProxyHosts= \
     -Dmicroedition.location.version=1.0 -Dmicroedition.media.version=1.1 \
     -Dgps.position="${GPS_POSITION:-52.5200,13.4050}" \
     -cp "target/classes:$(cat target/classpath.txt)" \
     org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem $MICROEMU_ARGS com.zalrano.midlet.Main
