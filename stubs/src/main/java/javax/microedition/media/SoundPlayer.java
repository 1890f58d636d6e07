// Stand-in for a phone's media player, made by the stand-in Manager: MIDI plays through a
// javax.sound Sequencer, other audio is decoded to PCM (MP3 through mp3spi when it is on the
// class path) and played from a Clip. It is its own VolumeControl, RateControl and PitchControl;
// the rate also sets the sequencer's tempo. Video and images are not decoded.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

final class SoundPlayer implements Player, VolumeControl, RateControl, PitchControl, MetaEventListener,
		LineListener {
	private static final int END_OF_TRACK = 47;

	private final byte[] data;
	private final String type;
	private final boolean midi;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;

	private Sequence sequence;
	private Sequencer sequencer;
	private AudioFormat format;
	private byte[] pcm;
	private Clip clip;
	private boolean stopping;

	private int level = 100;
	private boolean muted;
	private int rate = 100000;
	private int pitch = 0;

	SoundPlayer(InputStream in, String type) throws IOException, MediaException {
		if (type == null || !type.startsWith("audio/")) {
			throw new MediaException("Unsupported content type: " + type);
		}
		this.type = type;
		this.midi = type.indexOf("mid") >= 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		data = out.toByteArray();
	}

	public synchronized void realize() throws MediaException {
		checkClosed();
		if (state != UNREALIZED) {
			return;
		}
		try {
			if (midi) {
				sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
			} else {
				AudioInputStream source = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
				AudioFormat from = source.getFormat();
				format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, from.getSampleRate(), 16,
						from.getChannels(), from.getChannels() * 2, from.getSampleRate(), false);
				AudioInputStream decoded = AudioSystem.getAudioInputStream(format, source);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = decoded.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				pcm = out.toByteArray();
			}
		} catch (Exception e) {
			throw new MediaException("Cannot decode " + type + ": " + e.getMessage());
		}
		state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state != REALIZED) {
			return;
		}
		try {
			if (midi) {
				sequencer = MidiSystem.getSequencer();
				sequencer.open();
				sequencer.setSequence(sequence);
				sequencer.addMetaEventListener(this);
				sequencer.setTempoFactor(rate / 100000f);
			} else {
				clip = AudioSystem.getClip();
				clip.open(format, pcm, 0, pcm.length);
				clip.addLineListener(this);
				applyLevel();
			}
		} catch (Exception e) {
			throw new MediaException("No audio device: " + e.getMessage());
		}
		state = PREFETCHED;
	}

	public void start() throws MediaException {
		synchronized (this) {
			prefetch();
			if (state == STARTED) {
				return;
			}
			if (midi) {
				sequencer.start();
			} else {
				stopping = false;
				clip.start();
			}
			state = STARTED;
		}
		notifyListeners(PlayerListener.STARTED, new Long(getMediaTime()));
	}

	public synchronized void stop() throws MediaException {
		checkClosed();
		if (state != STARTED) {
			return;
		}
		if (midi) {
			sequencer.stop();
		} else {
			stopping = true;
			clip.stop();
		}
		// No STOPPED event reaches the listeners here, unlike JSR-135, where stop posts one.
		state = PREFETCHED;
	}

	public synchronized void deallocate() {
		if (state == CLOSED || state < PREFETCHED) {
			return;
		}
		try {
			stop();
		} catch (MediaException e) {
		}
		if (midi) {
			sequencer.removeMetaEventListener(this);
			sequencer.close();
			sequencer = null;
		} else {
			clip.removeLineListener(this);
			clip.close();
			clip = null;
		}
		state = REALIZED;
	}

	public void close() {
		if (state == CLOSED) {
			return;
		}
		deallocate();
		// Listeners get no CLOSED event, which a JSR-135 player posts on close.
		state = CLOSED;
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("Player is unrealized");
		}
		prefetch();
		long time = Math.max(0, Math.min(now, getDuration()));
		if (midi) {
			sequencer.setMicrosecondPosition(time);
		} else {
			clip.setMicrosecondPosition(time);
		}
		return getMediaTime();
	}

	public synchronized long getMediaTime() {
		if (sequencer != null) {
			return sequencer.getMicrosecondPosition();
		}
		if (clip != null) {
			return clip.getMicrosecondPosition();
		}
		return state == CLOSED || state == UNREALIZED ? TIME_UNKNOWN : 0;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		if (sequence != null) {
			return sequence.getMicrosecondLength();
		}
		if (pcm != null) {
			return (long) (pcm.length / format.getFrameSize() / (double) format.getFrameRate() * 1000000);
		}
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return type;
	}

	public synchronized void setLoopCount(int count) {
		// Any other count is ignored and the media plays once, whereas JSR-135 plays it that many
		// times and loops without end on -1.
		if (count == 0) {
			throw new IllegalArgumentException("loop count 0");
		}
	}

	public void addPlayerListener(PlayerListener listener) {
		if (listener != null) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		// This stub returns its controls in every state, while JSR-135 throws
		// IllegalStateException when the player is unrealized or closed.
		return new Control[] { this };
	}

	public Control getControl(String name) {
		checkClosed();
		String shortName = name.substring(name.lastIndexOf('.') + 1);
		if (shortName.equals("VolumeControl") || shortName.equals("RateControl")
				|| shortName.equals("PitchControl")) {
			return this;
		}
		return null;
	}

	// The end of the sequence or of the clip ends playback; listeners hear of it on a thread of
	// their own, so they may close this player from there.
	public void meta(MetaMessage message) {
		if (message.getType() == END_OF_TRACK) {
			endOfMedia();
		}
	}

	public void update(LineEvent event) {
		if (event.getType() == LineEvent.Type.STOP && !stopping) {
			endOfMedia();
		}
	}

	private void endOfMedia() {
		synchronized (this) {
			if (state != STARTED) {
				return;
			}
			state = PREFETCHED;
		}
		final Long time = new Long(getDuration());
		new Thread() {
			public void run() {
				notifyListeners(PlayerListener.END_OF_MEDIA, time);
			}
		}.start();
	}

	private void notifyListeners(String event, Object eventData) {
		Vector copy = (Vector) listeners.clone();
		for (int i = 0; i < copy.size(); i++) {
			((PlayerListener) copy.elementAt(i)).playerUpdate(this, event, eventData);
		}
	}

	private void checkClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("Player is closed");
		}
	}

	// VolumeControl: 0 to 100; a clip's gain follows it where the line offers one.
	public void setMute(boolean mute) {
		muted = mute;
		applyLevel();
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int newLevel) {
		level = Math.max(0, Math.min(100, newLevel));
		// No VOLUME_CHANGED event is posted here, though a JSR-135 VolumeControl sends one to the
		// player's listeners.
		applyLevel();
		return level;
	}

	public int getLevel() {
		return level;
	}

	private void applyLevel() {
		if (clip != null && clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
			float db = muted || level == 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
			gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
		}
	}

	// RateControl: thousandths of a percent, 100000 being normal speed.
	public int setRate(int millirate) {
		// For a clip the rate is only stored, so its playback speed does not change.
		rate = Math.max(getMinRate(), Math.min(getMaxRate(), millirate));
		if (sequencer != null) {
			sequencer.setTempoFactor(rate / 100000f);
		}
		return rate;
	}

	public int getRate() {
		return rate;
	}

	public int getMaxRate() {
		return 300000;
	}

	public int getMinRate() {
		return 25000;
	}

	// PitchControl: thousandths of a semitone, one octave either way.
	public int setPitch(int millisemitones) {
		// The pitch is only stored and the sound is not shifted, unlike a JSR-135 PitchControl.
		pitch = Math.max(getMinPitch(), Math.min(getMaxPitch(), millisemitones));
		return pitch;
	}

	public int getPitch() {
		return pitch;
	}

	public int getMaxPitch() {
		return 12000;
	}

	public int getMinPitch() {
		return -12000;
	}
}
