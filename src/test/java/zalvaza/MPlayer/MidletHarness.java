package zalvaza.MPlayer;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.FileBrowser;

/**
 * Starts LPlayer in MicroEmulator's headless host, in this JVM, with the file roots in a
 * temporary folder; the device properties are set first, as a phone would (a null locale: a device
 * without that property). A second start in the same JVM restarts the MIDlet, as on a phone: the
 * record stores and files stay.
 */
public abstract class MidletHarness {
	protected static LPlayer midlet;
	protected static File roots;

	protected static void start(String locale) throws Exception {
		// user.home must point at the temporary home before the emulator starts, as the file roots
		// lie under .microemulator/filesystem there. The folders c and e become the two roots the
		// browser lists.
		if (roots == null) {
			File home = Files.createTempDirectory("lplayer").toFile();
			roots = new File(home, ".microemulator/filesystem");
			new File(roots, "c").mkdirs();
			new File(roots, "e").mkdirs();
			System.setProperty("user.home", home.getPath());
		}
		if (locale == null) {
			System.clearProperty("microedition.locale");
		} else {
			System.setProperty("microedition.locale", locale);
		}
		// Set before Headless.main so that the MIDlet reads them when it starts.
		System.setProperty("microedition.io.file.FileConnection.version", "1.0");
		System.setProperty("microedition.platform", "MicroEmulator");
		// Record stores kept in memory last as long as this JVM, which is how a restart keeps
		// them.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--impl",
				"org.microemu.cldc.file.FileSystem", "zalvaza.MPlayer.LPlayer" });
		midlet = (LPlayer) MIDletBridge.getCurrentMIDlet();
		// start returns only once the main menu shows, so every test begins from it.
		waitFor(() -> current() instanceof MainMenu);
	}

	/** Every id the code reads has its own text in the loaded language file. */
	protected static void assertEveryIdHasText() {
		int[] ids = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 101, 102, 103, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 301, 302, 303, 304, 305, 306, 308, 309, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415, 416, 417, 418 };
		for (int id : ids) {
			String text = LangLoader.getString(id);
			// Each text must be non-empty and hold no '[' or carriage return; a failure names the
			// id and its text.
			assertTrue(id + ": " + text, text.length() > 0 && text.indexOf('[') < 0 && text.indexOf('\r') < 0);
		}
	}

	protected static MainMenu menu() {
		return (MainMenu) field(midlet, "menu");
	}

	protected static PlayerCanvas player() {
		return menu().playerScreen;
	}

	/** Shows the play list screen from the main menu and runs OK on its item. */
	protected static void openPlayList(int item) throws Exception {
		midlet.display.setCurrent(menu());
		waitFor(() -> current() == menu());
		// Item 0 of the main menu is the play list.
		openMenuItem(0);
		List list = (List) field(menu(), "mainList");
		waitFor(() -> current() == list);
		// Items used here: 0 plays the last played list, 1 opens the file browser, 2 the
		// favourites, 3 the address form.
		list.setSelectedIndex(item, true);
		command(menu(), "okCommand");
	}

	/** Saves the browser flags and file types on the settings form. */
	protected static void saveSettings(boolean[] browserFlags, boolean[] types) throws Exception {
		midlet.display.setCurrent(menu());
		waitFor(() -> current() == menu());
		openMenuItem(2);
		waitFor(() -> current() instanceof SettingsForm);
		((ChoiceGroup) field(current(), "browserOptions")).setSelectedFlags(browserFlags);
		((ChoiceGroup) field(current(), "fileTypeOptions")).setSelectedFlags(types);
		command(current(), "saveCommand");
		waitFor(() -> current() == menu());
	}

	/** Types an address in the address form and runs the named command of the main menu on it. */
	protected static void submitAddress(String address, String commandField) throws Exception {
		openPlayList(3);
		waitFor(() -> current() == field(menu(), "urlForm"));
		((TextField) field(menu(), "urlField")).setString(address);
		command(menu(), commandField);
	}

	/** Opens the file browser, goes up to the roots with "..", then chooses each name in turn. */
	protected static void browseFromRoot(String... names) throws Exception {
		openPlayList(1);
		FileBrowser browser = (FileBrowser) field(menu(), "fileBrowser");
		waitFor(() -> current() == browser);
		// The browser opens at its last folder, so ".." is chosen until the path is empty, which
		// is the roots list. Each step waits for the path to change so that no OK lands on a stale
		// list.
		while (browser.fileSystem.path.length() > 0) {
			String path = browser.fileSystem.path;
			browse("..");
			waitFor(() -> !browser.fileSystem.path.equals(path));
		}
		browse(names);
		// Only a last name ending in '/' is a folder whose path can be awaited, as "c/" and "lib/"
		// give "c/lib/"; a file name opens another screen, so there is no wait.
		String path = names.length > 0 && names[names.length - 1].endsWith("/") ? String.join("", names) : null;
		waitFor(() -> path == null || browser.fileSystem.path.equals(path));
	}

	/** Chooses each name in turn in the file browser, as OK on its row. */
	protected static void browse(String... names) throws Exception {
		FileBrowser browser = (FileBrowser) field(menu(), "fileBrowser");
		for (String name : names) {
			// Waits for the row, as the list is filled again after each OK.
			waitFor(() -> current() == browser && indexOf(browser, name) >= 0);
			browser.setSelectedIndex(indexOf(browser, name), true);
			command(menu(), "okCommand");
		}
	}

	protected static int indexOf(List list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static Player lastPlayer;

	/** Waits until the player screen plays the named file with a player newer than the last one. */
	protected static Player waitPlaying(String name) throws Exception {
		// Comparing with the last player keeps a second wait for the same title from passing on
		// the old player.
		waitFor(() -> player().player != lastPlayer && name.equals(field(player(), "title"))
				&& !(Boolean) field(player(), "switching") && player().player.getState() == Player.STARTED);
		lastPlayer = player().player;
		return lastPlayer;
	}

	/** Writes a MIDI file of the given number of half-second notes. */
	protected static File writeMidi(String path, int notes) throws Exception {
		// At 96 ticks per quarter note and the default 120 beats a minute, a note every 96 ticks
		// is half a second; each sounds for 90 ticks, with pitches cycling within one octave.
		Sequence sequence = new Sequence(Sequence.PPQ, 96);
		Track track = sequence.createTrack();
		for (int i = 0; i < notes; i++) {
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + i % 12, 90), i * 96));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + i % 12, 0), i * 96 + 90));
		}
		File file = new File(roots, path);
		file.getParentFile().mkdirs();
		// Type 0 file: one track.
		MidiSystem.write(sequence, 0, file);
		return file;
	}

	protected static Displayable current() {
		return midlet.display.getCurrent();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses and releases the key of a game action (Canvas.UP ...) on the current canvas. */
	protected static void action(int gameAction) {
		// Key codes differ by device, so the canvas maps the game action to its key.
		key(((Canvas) current()).getKeyCode(gameAction));
	}

	/** Moves the main menu's selection down to item and presses FIRE on it. */
	protected static void openMenuItem(int item) throws Exception {
		// item must be a valid index, or the loop never ends. Each DOWN waits for the index to
		// move, so the presses cannot outrun the menu.
		while (!field(menu(), "menuIndex").equals(item)) {
			Object before = field(menu(), "menuIndex");
			action(Canvas.DOWN);
			waitFor(() -> !field(menu(), "menuIndex").equals(before));
		}
		action(Canvas.FIRE);
	}

	/**
	 * Presses a key and releases it after the given time, then waits as a person would, so that
	 * the player screen's key repeater has ended before the next key.
	 */
	protected static void key(int keyCode, long holdMillis) throws Exception {
		display().keyPressed(keyCode);
		Thread.sleep(holdMillis);
		display().keyReleased(keyCode);
		Thread.sleep(250);
	}

	protected static void key(int keyCode) {
		try {
			key(keyCode, 60);
		} catch (Exception e) {
			// Turns the checked exception into an error so this form of key fits where no
			// exception may be thrown.
			throw new AssertionError(e);
		}
	}

	/** Runs the command kept in the named field of owner on the current screen. */
	protected static void command(Object owner, String commandField) {
		display().commandAction((Command) field(owner, commandField), current());
	}

	protected static Object field(Object owner, String name) {
		try {
			// A Class owner reads a static field. getDeclaredField looks only at that class, not
			// at inherited fields.
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new AssertionError(name, e);
		}
	}

	private static String describe(Displayable d) {
		return d instanceof javax.microedition.lcdui.Alert ? "alert " + ((javax.microedition.lcdui.Alert) d).getString()
				: String.valueOf(d);
	}

	protected interface Condition {
		boolean met() throws Exception;
	}

	protected static void waitFor(Condition condition) throws Exception {
		// Each wait gives up after ten seconds, polling every 20 ms; the message names the current
		// screen or the alert text.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + describe(current()));
			}
			Thread.sleep(20);
		}
	}
}
