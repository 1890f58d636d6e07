// Stand-in for the JSR-234 EffectControl interface (no served package holds JSR-234): only the
// members the MIDlet calls.
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface EffectControl extends Control {
	void setEnabled(boolean enable);

	void setPreset(String preset);

	String getPreset();

	String[] getPresetNames();
}
