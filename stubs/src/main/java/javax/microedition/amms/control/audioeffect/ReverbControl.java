// Stand-in for the JSR-234 ReverbControl interface: only the members the MIDlet calls. The level
// is in millibels (-10000 to 0), the time in milliseconds.
package javax.microedition.amms.control.audioeffect;

import javax.microedition.amms.control.EffectControl;
import javax.microedition.media.MediaException;

public interface ReverbControl extends EffectControl {
	int getReverbLevel();

	int setReverbLevel(int level);

	int getReverbTime() throws MediaException;

	void setReverbTime(int time) throws MediaException;
}
