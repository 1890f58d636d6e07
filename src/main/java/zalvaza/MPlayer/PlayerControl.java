package zalvaza.MPlayer;

import javax.microedition.media.MediaException;

import unnamed.BacklightControl;
import unnamed.RmsStorage;

/**
 * rate and pitch use 1000 as normal speed/pitch, and volume runs 0-100. duration starts at -1, and
 * getProgress divides by it.
 */
final public class PlayerControl {
	int rate, duration, maxRate, minRate;
	int pitch, lastPitch, maxPitch, minPitch;
	int volume;
	boolean muted;
	final PlayerCanvas canvas;

	public PlayerControl(PlayerCanvas _player) {
		canvas = _player;
		rate = 1000;
		duration = -1;
		maxRate = 100000;
		minRate = 500;
		pitch = 1000;
		lastPitch = -1;
		maxPitch = 100000;
		minPitch = 500;
		volume = 55;
		muted = false;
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
		return (int) newPitch;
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

		return (int) suggestedRate;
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

		return (int) suggestedVolume;
	}

	public final int getProgress() {
		// Gives a percentage of duration: rate 1500 with duration 1000 gives 150. Integer
		// multiplication overflows only far above maxRate.
		return rate * 100 / duration;
	}

	public final int getPosition() {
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
		if (pitch != lastPitch)
			adjustPitch(0);
		if (rate != duration)
			changeRate(0);
		changeVolume(0);

		if ((RmsStorage.readByte(0) > 0) & (canvas.volumeControl != null)) {
			BacklightControl.setBacklight(RmsStorage.readByte(0));
		}
	}

}
