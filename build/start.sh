#!/bin/sh
# Starts the app under Robolectric, its host, with the servers stubs/ provides on this machine:
# the feed server (stubs/feeds on port 8089) and the YouTube Data API stand-in (port 8090).
set -e
cd "$(dirname "$0")/.."
mvn -q -DskipTests test-compile
android_all=$(find ~/.m2/repository/org/robolectric/android-all -name 'android-all-15-*.jar' | head -n 1)
python3 -m http.server 8089 --directory stubs/feeds >/dev/null 2>&1 &
feeds=$!
java -cp "target/classes:$android_all" standin.youtube.YoutubeApiServer 8090 stubs/youtube/youtube-data.json &
youtube=$!
trap 'kill $feeds $youtube' EXIT
sleep 1
mvn -q surefire:test -Dtest=AppLauncher -Drobolectric.logging=stdout
