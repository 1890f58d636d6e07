/*
 * Plays the built-in "sample" address, then opens the audio effects screen from the player's menu.
 * It drives the equalizer and reverb rows with keys and checks the results on the AMMS global
 * controls fetched from GlobalManager. Soft keys are sent as raw key codes, game actions through
 * the canvas's own mapping.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.amms.control.audioeffect.ReverbControl;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class EffectsTest extends MidletHarness {
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	@BeforeClass
	public static void setUp() throws Exception {
		start("en-US");
	}

	@Test
	public void effectsScreenLoadsAndItsRowsChangeWithTheKeys() throws Exception {
		submitAddress("sample", "okCommand");
		waitPlaying("BandariMusic1.mid");
		key(LEFT_SOFT);
		action(Canvas.DOWN);
		action(Canvas.DOWN);
		action(Canvas.FIRE); // the "Other" submenu
		action(Canvas.FIRE); // Effects
		waitFor(() -> current() instanceof AudioEffectScreen);
		AudioEffectScreen screen = (AudioEffectScreen) current();

		// The left soft key loads the controls; state 3 is what the test waits for before touching
		// any row.
		key(LEFT_SOFT);
		waitFor(() -> field(screen, "state").equals(3));
		EqualizerControl eq = (EqualizerControl) GlobalManager
				.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
		ReverbControl reverb = (ReverbControl) GlobalManager
				.getControl("javax.microedition.amms.control.audioeffect.ReverbControl");
		assertEquals(Boolean.TRUE, field(screen, "eqEnabled"));
		assertEquals("Switch", ((String[]) field(AudioEffectScreen.class, "eqLabels"))[0]);
		assertEquals("#1@60000mHz", ((String[]) field(AudioEffectScreen.class, "eqLabels"))[3]);

		// On the first row, RIGHT steps the equalizer preset.
		action(Canvas.RIGHT);
		waitFor(() -> "pop".equals(eq.getPreset()));
		// Three DOWNs reach row 3, whose label is the first band's, so the band checked is band 0.
		for (int i = 0; i < 3; i++) {
			action(Canvas.DOWN);
		}
		waitFor(() -> field(screen, "selectedRow").equals(3));
		int before = eq.getBandLevel(0);
		action(Canvas.RIGHT);
		waitFor(() -> eq.getBandLevel(0) > before);
		// Holding RIGHT for two seconds repeats the step until the level stops at the band
		// maximum.
		key(screen.getKeyCode(Canvas.RIGHT), 2000);
		assertEquals(eq.getMaxBandLevel(), eq.getBandLevel(0));

		// The pound key switches to the reverb mode, where one RIGHT on the third row adds 500 to
		// the reverb level.
		key(Canvas.KEY_POUND);
		waitFor(() -> field(screen, "mode").equals(1));
		action(Canvas.DOWN);
		action(Canvas.DOWN);
		int level = reverb.getReverbLevel();
		action(Canvas.RIGHT);
		waitFor(() -> reverb.getReverbLevel() == level + 500);
		key(LEFT_SOFT);
		waitFor(() -> field(screen, "reverbEnabled").equals(Boolean.FALSE));

		key(RIGHT_SOFT);
		waitFor(() -> current() == player());

		// a screen built later loads the controls again
		AudioEffectScreen second = new AudioEffectScreen("FXman", menu());
		// The second screen is built directly, not from the player menu, and must find its
		// equalizer after its own load.
		second.showScreen();
		waitFor(() -> current() == second);
		key(LEFT_SOFT);
		waitFor(() -> field(second, "state").equals(3));
		assertNotNull(field(second, "equalizer"));
	}
}
