package zalvaza.MPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts LPlayer in MicroEmulator's headless host, in this JVM, with the file roots in a
 * temporary folder; the device properties are set first, as a phone would.
 */
public abstract class MidletHarness {
	protected static LPlayer midlet;
	protected static File roots;

	protected static void start(String locale) throws Exception {
		File home = Files.createTempDirectory("lplayer").toFile();
		roots = new File(home, ".microemulator/filesystem");
		new File(roots, "c").mkdirs();
		new File(roots, "e").mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("microedition.locale", locale);
		System.setProperty("microedition.io.file.FileConnection.version", "1.0");
		System.setProperty("microedition.platform", "MicroEmulator");
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--impl",
				"org.microemu.cldc.file.FileSystem", "zalvaza.MPlayer.LPlayer" });
		midlet = (LPlayer) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> current() instanceof MainMenu);
	}

	protected static MainMenu menu() {
		return (MainMenu) field(midlet, "menu");
	}

	protected static Displayable current() {
		return midlet.display.getCurrent();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses and releases the key of a game action (Canvas.UP ...) on the current canvas. */
	protected static void action(int gameAction) {
		key(((Canvas) current()).getKeyCode(gameAction));
	}

	/** Moves the main menu's selection down to item and presses FIRE on it. */
	protected static void openMenuItem(int item) throws Exception {
		while (!field(menu(), "menuIndex").equals(item)) {
			Object before = field(menu(), "menuIndex");
			action(Canvas.DOWN);
			waitFor(() -> !field(menu(), "menuIndex").equals(before));
		}
		action(Canvas.FIRE);
	}

	protected static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/** Runs the command kept in the named field of owner on the current screen. */
	protected static void command(Object owner, String commandField) {
		display().commandAction((Command) field(owner, commandField), current());
	}

	protected static Object field(Object owner, String name) {
		try {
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
		long end = System.currentTimeMillis() + 10000;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + describe(current()));
			}
			Thread.sleep(20);
		}
	}
}
