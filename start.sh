#!/bin/sh
# Builds WebDB when needed, runs the setup once from Tomcat's bin folder and starts Tomcat there.
set -e
cd "$(dirname "$0")"
TOMCAT=target/apache-tomcat-9.0.98
[ -d "$TOMCAT/webapps/WebDB/WEB-INF/classes" ] || mvn -B -q package -DskipTests
cd "$TOMCAT/bin"
[ -f LiQfy/WebDB.Properties ] || java -cp ../webapps/WebDB/WEB-INF/classes com.draviren.util.ZipTools
exec sh catalina.sh run
