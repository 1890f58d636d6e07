#!/usr/bin/env bash
# Starts LPlayer in MicroEmulator's window; under Xvfb where there is no display.
set -e
cd "$(dirname "$0")"
[ -f midlet/target/lplayer.jar ] || mvn -q -B -DskipTests package
# No sound card: ALSA's null plugin becomes the default PCM (see stubs/asoundrc).
if [ ! -e /dev/snd ] && [ ! -e ~/.asoundrc ]; then cp stubs/asoundrc ~/.asoundrc; fi
# The stand-ins come first, ahead of MicroEmulator's own javax.microedition classes.
CP="stubs/target/stubs.jar:$(ls midlet/target/lib/*.jar | tr '\n' ':')"
RUN=(java -cp "$CP" org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem
	--classpath midlet/target/lplayer.jar zalvaza.MPlayer.LPlayer)
if [ -z "$DISPLAY" ]; then
	exec xvfb-run -a -s "-screen 0 800x600x24" "${RUN[@]}"
fi
exec "${RUN[@]}"
