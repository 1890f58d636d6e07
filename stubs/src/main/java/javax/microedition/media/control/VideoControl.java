// Stand-in for the JSR-135 VideoControl interface, which MicroEmulator lacks: only the members the
// MIDlet calls. No player of the stand-in engine offers it.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);

	int getSourceWidth();

	int getSourceHeight();
}
