#!/usr/bin/env bash
# Starts the app under Robolectric with the server stand-in; user actions come from standard input
# (see src/test/java/com/lanbelix/appcreator/vivobeleza/AppStart.java). Screens go to target/screens.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode="${GRAPHICS:-NATIVE}" \
  -Dstubserver.root=. -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stub-server/keystore.p12 \
  -Djavax.net.ssl.trustStorePassword=stubpass -Djavax.net.ssl.trustStoreType=PKCS12 \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  org.junit.runner.JUnitCore com.lanbelix.appcreator.vivobeleza.AppStart
