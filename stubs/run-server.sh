#!/bin/sh
# Starts the backend stand-in (com.garrator.stubserver.BackendServer) on 127.0.0.1:18080, the
# address of the app's Configs.BASE_URL. An optional argument picks another port.
# Builds the stubs module first when its classes are missing.
set -e
STUBS="$(cd "$(dirname "$0")" && pwd)"
if [ ! -f "$STUBS/target/classes/com/garrator/stubserver/BackendServer.class" ]; then
    mvn -q -f "$STUBS/../pom.xml" -pl stubs -am compile
fi
CP_FILE="$STUBS/target/server-classpath.txt"
mvn -q -f "$STUBS/pom.xml" dependency:build-classpath -DincludeArtifactIds=gson -Dmdep.outputFile="$CP_FILE"
exec java -cp "$STUBS/target/classes:$(cat "$CP_FILE")" com.garrator.stubserver.BackendServer "$@"
