// Stand-in for the JSR-234 EqualizerControl interface: only the members the MIDlet calls. Levels
// are in millibels, frequencies in millihertz, treble and bass from 0 to 100.
package javax.microedition.amms.control.audioeffect;

import javax.microedition.amms.control.EffectControl;

public interface EqualizerControl extends EffectControl {
	int getMinBandLevel();

	int getMaxBandLevel();

	int getNumberOfBands();

	int getCenterFreq(int band);

	int getBandLevel(int band);

	void setBandLevel(int level, int band);

	int getTreble();

	int setTreble(int level);

	int getBass();

	int setBass(int level);
}
