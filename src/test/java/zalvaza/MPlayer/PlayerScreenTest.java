/*
 * Starts with the zh-CN locale and writes two fixture folders. "long" holds 120-note MIDI files,
 * long enough for seeking and key tests; "short" holds 2-note files that end quickly. Tests press
 * keys and menu items on the player canvas and check the player's state, track index and volume,
 * rate and pitch controls, and the bytes saved in the second RmsStorage record. playToEnd sets a
 * mode, plays a short track and waits until its end has been handled.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.RmsStorage;

public class PlayerScreenTest extends MidletHarness {
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	@BeforeClass
	public static void setUp() throws Exception {
		start("zh-CN");
		for (int i = 1; i <= 3; i++) {
			writeMidi("c/long/long" + i + ".mid", 120);
			writeMidi("c/short/short" + i + ".mid", 2);
		}
	}

	private static void playFolder(String folder, int track) throws Exception {
		// Going up to the roots first makes the result the same whatever folder an earlier test
		// left open.
		browseFromRoot("c/", folder + "/");
		browse(folder + track + ".mid");
		waitPlaying(folder + track + ".mid");
	}

	/** The file name of a track of the playing list. */
	private static String track(int index) {
		String path = player().playlist.getString(index);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Chooses a track in the playing list, as the list's select command does. */
	private static Player choose(int index) throws Exception {
		player().playlist.setSelectedIndex(index, true);
		// The select command is sent straight to the canvas with the playlist as its screen, as
		// the list itself would do.
		player().commandAction(List.SELECT_COMMAND, player().playlist);
		return waitPlaying(track(index));
	}

	@Test
	public void keysPauseMoveSeekAndSetVolumeRateAndPitch() throws Exception {
		playFolder("long", 1);
		PlayerCanvas canvas = player();
		// Choosing track 0 fixes the starting index for the wrap checks below.
		choose(0);
		// FIRE pauses, leaving the player PREFETCHED, and a second FIRE starts it again.
		action(Canvas.FIRE);
		waitFor(() -> canvas.player.getState() == Player.PREFETCHED);
		action(Canvas.FIRE);
		waitFor(() -> canvas.player.getState() == Player.STARTED);

		// With three tracks, LEFT from index 0 wraps to 2 and RIGHT from 2 wraps back to 0.
		action(Canvas.LEFT);
		waitFor(() -> canvas.trackIndex == 2 && !(Boolean) field(canvas, "switching"));
		waitPlaying(track(canvas.trackIndex));
		action(Canvas.RIGHT);
		waitFor(() -> canvas.trackIndex == 0);
		waitPlaying(track(canvas.trackIndex));

		long before = canvas.player.getMediaTime();
		// Holding RIGHT for 800 ms seeks forward more than five seconds (media time is in
		// microseconds) without changing track.
		key(canvas.getKeyCode(Canvas.RIGHT), 800);
		waitFor(() -> canvas.player.getMediaTime() > before + 5000000);
		assertEquals(0, canvas.trackIndex);

		key(Canvas.KEY_NUM7);
		waitFor(() -> canvas.volumeControl.getLevel() == 85);
		// The saved byte is one above the level: 86 for 85 here, 81 for 80 below.
		assertEquals(86, RmsStorage.readByteAt(2, 0, (byte) 0));
		key(Canvas.KEY_STAR);
		waitFor(() -> canvas.volumeControl.getLevel() == 80);
		assertEquals(81, RmsStorage.readByteAt(2, 0, (byte) 0));

		key(Canvas.KEY_NUM9);
		// RateControl counts in thousandths of a percent, so 100000 is normal speed; 9 steps up to
		// 104000, pound down by 1000, and 0 resets.
		waitFor(() -> canvas.rateControl.getRate() == 104000);
		key(Canvas.KEY_POUND);
		waitFor(() -> canvas.rateControl.getRate() == 103000);
		key(Canvas.KEY_NUM0);
		waitFor(() -> canvas.rateControl.getRate() == 100000);

		key(Canvas.KEY_NUM2);
		// PitchControl counts in thousandths of a semitone, so 2 raises one semitone and 8 lowers
		// it back.
		waitFor(() -> canvas.pitchControl.getPitch() == 1000);
		key(Canvas.KEY_NUM8);
		waitFor(() -> canvas.pitchControl.getPitch() == 0);
	}

	@Test
	public void menuSetsTheModeShowsThePlayingListAndGoesBack() throws Exception {
		playFolder("long", 1);
		PlayerCanvas canvas = player();
		// The left soft key opens the menu; FIRE enters the mode submenu, where two DOWNs and FIRE
		// pick mode 2.
		key(LEFT_SOFT);
		action(Canvas.FIRE); // the mode submenu
		action(Canvas.DOWN);
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		// The chosen mode is saved as the second byte of the record and kept in playMode.
		waitFor(() -> RmsStorage.readByteAt(2, 1, (byte) 0) == 2);
		assertEquals(2, field(canvas, "playMode"));

		key(LEFT_SOFT);
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor(() -> current() == canvas.playlist);
		choose(2);
		canvas.commandAction((Command) field(PlayerCanvas.class, "backCommand"), canvas.playlist);
		waitFor(() -> current() == canvas);

		// The right soft key leaves the player for the main menu.
		key(RIGHT_SOFT);
		waitFor(() -> current() == menu());
	}

	/** Plays a track of the short folder in a mode and waits for its end to be handled. */
	private static Player playToEnd(int mode, int track, Vector events) throws Exception {
		playFolder("short", 1);
		// The mode is set through handleMenu directly, skipping the menu keys.
		player().handleMenu("MODE=" + mode);
		Player p = choose(track);
		// The listener is added after choose returns, so an early STARTED event may be missed;
		// only the end and what follows it are used.
		p.addPlayerListener(new PlayerListener() {
			public void playerUpdate(Player plr, String event, Object data) {
				events.addElement(event);
			}
		});
		waitFor(() -> events.contains(PlayerListener.END_OF_MEDIA));
		// The pause gives the end handling time to set switching before the wait, which would
		// otherwise pass at once.
		Thread.sleep(300);
		waitFor(() -> !(Boolean) field(player(), "switching"));
		return p;
	}

	@Test
	public void endOfTrackFollowsTheMode() throws Exception {
		Vector events = new Vector();
		// sequential: the next track, and after the last one nothing
		playToEnd(0, 0, events);
		waitFor(() -> player().trackIndex == 1);
		waitPlaying(track(1));
		events.clear();
		// In sequential mode, after the last of three tracks the index is 0 and the player is not
		// started.
		playToEnd(0, 2, events);
		assertEquals(0, player().trackIndex);
		assertNotEquals(Player.STARTED, player().player.getState());

		// repeat one: the same player starts again
		events.clear();
		Player p = playToEnd(1, 1, events);
		// A STARTED event after END_OF_MEDIA on the same player shows the track restarted in
		// place.
		waitFor(() -> events.lastIndexOf(PlayerListener.STARTED) > events.indexOf(PlayerListener.END_OF_MEDIA));
		assertSame(p, player().player);
		assertEquals(1, player().trackIndex);

		// repeat all: after the last track the first one
		p.stop();
		events.clear();
		playToEnd(2, 2, events);
		// Repeat all goes from the last track, index 2, to the first.
		waitPlaying(track(0));
		assertEquals(0, player().trackIndex);

		// shuffle: some track of the list plays
		events.clear();
		p = playToEnd(3, 0, events);
		assertTrue(player().trackIndex >= 0 && player().trackIndex < 3);
		// Shuffle must build a new player, whichever of the three indexes it picks.
		assertNotSame(p, waitPlaying(track(player().trackIndex)));
	}

	@Test
	public void skinBoxesComeFromD1() throws Exception {
		PlayerCanvas canvas = player();
		int[] title = (int[]) field(canvas, "titleBox");
		int[] time = (int[]) field(canvas, "timeBox");
		// Only the first five entries of each box are compared; both boxes are placed relative to
		// the canvas width, so the checks hold at any screen size.
		assertArrayEquals(new int[] { canvas.getWidth() / 2, 20, 1, 0xFFFFFF, 17 }, java.util.Arrays.copyOf(title, 5));
		assertArrayEquals(new int[] { canvas.getWidth() - 2, 1, 0, 0xFFFFFF, 24 }, java.util.Arrays.copyOf(time, 5));
		assertEquals("Default", ((String[]) field(canvas, "skinInfo"))[0]);
	}
}
