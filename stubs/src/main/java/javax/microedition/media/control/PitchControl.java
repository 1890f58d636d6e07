// Stand-in for the JSR-135 PitchControl interface, which MicroEmulator lacks: only the members the
// MIDlet calls. Pitch is in thousandths of a semitone.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface PitchControl extends Control {
	int setPitch(int millisemitones);

	int getPitch();

	int getMaxPitch();

	int getMinPitch();
}
