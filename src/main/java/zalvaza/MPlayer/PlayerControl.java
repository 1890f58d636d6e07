package zalvaza.MPlayer;

import javax.microedition.media.MediaException;

import unnamed.BacklightControl;
import unnamed.RmsStorage;

/**
 * rate and pitch start at 1000 until openMedia reads the player's own values into rate, pitch,
 * normalRate and normalPitch; volume runs 0-100. normalRate starts at -1, and getRatePercent
 * divides by it.
 */
final public class PlayerControl {
	int rate, normalRate, maxRate, minRate;
	int pitch, normalPitch, maxPitch, minPitch;
	int volume;
	boolean videoVisible;
	final PlayerCanvas canvas;

	public PlayerControl(PlayerCanvas _canvas) {
		canvas = _canvas;
		rate = 1000;
		normalRate = -1;
		maxRate = 100000;
		minRate = 500;
		pitch = 1000;
		normalPitch = -1;
		maxPitch = 100000;
		minPitch = 500;
		volume = 55;
		videoVisible = false;
	}

	/**
	 * Returns -1 without changing pitch when there is no pitch control. Otherwise it clamps to
	 * [minPitch, maxPitch] and returns the applied value.
	 */
	public final int adjustPitch(int delta) {

		int newPitch = pitch + delta;
		if (canvas.pitchControl == null)
			return -1;
		if (newPitch > maxPitch)
			newPitch = maxPitch;
		if (newPitch < minPitch)
			newPitch = minPitch;

		canvas.pitchControl.setPitch(newPitch);

		pitch = newPitch;
		return newPitch;
	}

	public final int changeRate(int delta) {
		return setRate(rate + delta);
	}

	/**
	 * Clamps to [minRate, maxRate], which is 500..100000. Returns -1 and leaves rate unchanged
	 * when the rate control is missing.
	 */
	public final int setRate(int newRate) {
		if (canvas.rateControl == null)
			return -1;
		int suggestedRate = newRate;
		if (suggestedRate > maxRate)
			suggestedRate = maxRate;
		if (suggestedRate < minRate)
			suggestedRate = minRate;

		canvas.rateControl.setRate(suggestedRate);

		rate = suggestedRate;

		return suggestedRate;
	}

	public final int changeVolume(int delta) {
		return setVolume(volume + delta);
	}

	public final int setVolume(int newVolume) {
		if (canvas.volumeControl == null)
			return -1;
		int suggestedVolume = newVolume;
		if (suggestedVolume > 100)
			suggestedVolume = 100;
		if (suggestedVolume < 0)
			suggestedVolume = 0;

		canvas.volumeControl.setLevel(suggestedVolume);

		volume = suggestedVolume;

		return suggestedVolume;
	}

	public final int getRatePercent() {
		// Gives a percentage of normalRate: rate 1500 with normalRate 1000 gives 150. Integer
		// multiplication overflows only far above maxRate.
		return rate * 100 / normalRate;
	}

	public final int getPitchSemitones() {
		return pitch / 1000;
	}

	public final void play() throws MediaException {
		try {
			canvas.player.start();
		} catch (Exception pe) {
			pe.printStackTrace();
			// The caller learns that playback did not start.
			throw pe;
		}

		// Passing a zero delta re-applies the stored pitch, rate and volume to the newly started
		// player.
		if (pitch != normalPitch)
			adjustPitch(0);
		if (rate != normalRate)
			changeRate(0);
		changeVolume(0);

		if ((RmsStorage.readByte(0) > 0) & (canvas.volumeControl != null)) {
			BacklightControl.setBacklight(RmsStorage.readByte(0));
		}
	}

}
