// Stand-in for the phone's JSR-135 media engine: MicroEmulator's own Manager returns no player
// for a locator. This one opens a locator through the emulator's Connector, takes the type from
// the extension and hands the data to a SoundPlayer, which plays it through javax.sound.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		InputStream in = Connector.openInputStream(locator);
		try {
			return createPlayer(in, typeOf(locator));
		} finally {
			in.close();
		}
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		// A null type fails with MediaException here; JSR-135 detects the type instead.
		return new SoundPlayer(stream, type);
	}

	static String typeOf(String locator) {
		String name = locator.toLowerCase();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (ext.equals("mid") || ext.equals("midi")) {
			return "audio/midi";
		}
		if (ext.equals("mp3")) {
			return "audio/mpeg";
		}
		if (ext.equals("wav")) {
			return "audio/x-wav";
		}
		if (ext.equals("3gp") || ext.equals("mp4") || ext.equals("mpg")) {
			return "video/" + ext;
		}
		if (ext.equals("jpg") || ext.equals("png") || ext.equals("gif")) {
			return "image/" + ext;
		}
		return "audio/" + ext;
	}
}
