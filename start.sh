#!/bin/bash
# Starts the Twitter stand-in of stubs/ and the program against it, in target/run (made from
# twitter4j.properties, conf/ and stubs/statuses.txt on the first start; the program keeps its
# token there). Build first: mvn package. Standard input is the keyboard stand-in's.
# Usage: ./start.sh [signed-in screen name]
cd "$(dirname "$0")"
mkdir -p target/run
cp -n twitter4j.properties stubs/statuses.txt target/run/
cp -rn conf target/run/
host=$(sed -n "s/^http.proxyHost=//p" target/run/twitter4j.properties)
port=$(sed -n "s/^http.proxyPort=//p" target/run/twitter4j.properties)
java -cp "target/jstwt.jar:target/lib/*" TwitterStandIn "$port" "${1:-jstwt_user}" target/run/statuses.txt &
trap "kill $!" EXIT
until (exec 3<>/dev/tcp/$host/$port) 2>/dev/null; do sleep 0.2; done
cd target/run
if [ -z "$DISPLAY" ]; then
	xvfb-run -a -s "-screen 0 1024x768x24" java -jar ../jstwt.jar
else
	java -jar ../jstwt.jar
fi
