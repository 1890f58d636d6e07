// Stand-in for the JSR-135 RateControl interface, which MicroEmulator lacks: only the members the
// MIDlet calls. Rates are in thousandths of a percent of the normal speed.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface RateControl extends Control {
	int setRate(int millirate);

	int getRate();

	int getMaxRate();

	int getMinRate();
}
