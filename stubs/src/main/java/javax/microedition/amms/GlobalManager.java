// Stand-in for the phone's JSR-234 effects engine (no served package holds JSR-234): one global
// equalizer and one global reverb that keep what they are set to. No sound passes through them.
package javax.microedition.amms;

import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.amms.control.audioeffect.ReverbControl;
import javax.microedition.media.Control;

public class GlobalManager {
	private static final Equalizer equalizer = new Equalizer();
	private static final Reverb reverb = new Reverb();

	public static Control getControl(String name) {
		if (name.equals("javax.microedition.amms.control.audioeffect.EqualizerControl")) {
			return equalizer;
		}
		if (name.equals("javax.microedition.amms.control.audioeffect.ReverbControl")) {
			return reverb;
		}
		return null;
	}

	static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		throw new IllegalArgumentException("No preset " + name);
	}

	/** Five bands, levels in millibels from -1200 to 1200, treble and bass from 0 to 100. */
	static final class Equalizer implements EqualizerControl {
		private static final String[] PRESETS = { "flat", "pop", "rock", "jazz", "classical" };
		private static final int[][] PRESET_LEVELS = { { 0, 0, 0, 0, 0 }, { -100, 300, 500, 300, -100 },
				{ 500, 300, -100, 300, 500 }, { 400, 200, -200, 200, 500 }, { 500, 300, -200, 400, 400 } };
		private static final int[] CENTER_FREQS = { 60000, 230000, 910000, 3600000, 14000000 };

		private final int[] levels = new int[CENTER_FREQS.length];
		private String preset = PRESETS[0];
		private boolean enabled;
		private int treble = 50;
		private int bass = 50;

		public void setEnabled(boolean enable) {
			enabled = enable;
		}

		public void setPreset(String name) {
			int index = indexOf(PRESETS, name);
			System.arraycopy(PRESET_LEVELS[index], 0, levels, 0, levels.length);
			preset = name;
		}

		public String getPreset() {
			return preset;
		}

		public String[] getPresetNames() {
			return (String[]) PRESETS.clone();
		}

		public int getMinBandLevel() {
			return -1200;
		}

		public int getMaxBandLevel() {
			return 1200;
		}

		public int getNumberOfBands() {
			return levels.length;
		}

		public int getCenterFreq(int band) {
			return CENTER_FREQS[band];
		}

		public int getBandLevel(int band) {
			return levels[band];
		}

		public void setBandLevel(int level, int band) {
			if (level < getMinBandLevel() || level > getMaxBandLevel()) {
				throw new IllegalArgumentException("Level out of range: " + level);
			}
			// Only the level is range-checked here, so a band outside 0 to 4 throws
			// ArrayIndexOutOfBoundsException. JSR-234 throws IllegalArgumentException instead.
			levels[band] = level;
			preset = null;
		}

		public int getTreble() {
			return treble;
		}

		public int setTreble(int level) {
			treble = clamp(level, 0, 100);
			return treble;
		}

		public int getBass() {
			return bass;
		}

		public int setBass(int level) {
			bass = clamp(level, 0, 100);
			return bass;
		}
	}

	/** Level in millibels from -10000 to 0, time in milliseconds. */
	static final class Reverb implements ReverbControl {
		private static final String[] PRESETS = { "smallroom", "mediumroom", "largeroom", "hall", "cathedral" };
		private static final int[][] PRESET_VALUES = { { -600, 500 }, { -700, 1000 }, { -800, 1500 },
				{ -900, 2500 }, { -1000, 4000 } };

		private String preset = PRESETS[0];
		private boolean enabled;
		private int level = PRESET_VALUES[0][0];
		private int time = PRESET_VALUES[0][1];

		public void setEnabled(boolean enable) {
			enabled = enable;
		}

		public void setPreset(String name) {
			int index = indexOf(PRESETS, name);
			level = PRESET_VALUES[index][0];
			time = PRESET_VALUES[index][1];
			preset = name;
		}

		public String getPreset() {
			return preset;
		}

		public String[] getPresetNames() {
			return (String[]) PRESETS.clone();
		}

		public int getReverbLevel() {
			return level;
		}

		public int setReverbLevel(int newLevel) {
			// A level out of range is clamped into -10000 to 0 here, while JSR-234 rejects a
			// positive level with IllegalArgumentException.
			level = clamp(newLevel, -10000, 0);
			preset = null;
			return level;
		}

		public int getReverbTime() {
			return time;
		}

		public void setReverbTime(int newTime) {
			// A negative time becomes 0 here, whereas JSR-234 throws IllegalArgumentException for
			// it.
			time = Math.max(0, newTime);
			preset = null;
		}
	}
}
