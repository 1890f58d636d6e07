// Stand-in for the JSR-135 MetaDataControl interface, which MicroEmulator lacks: only the member
// the MIDlet calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {
	String getKeyValue(String key);
}
