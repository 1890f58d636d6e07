/*
 * Starts with the en-US locale and checks the main menu's item labels, the exit command's label,
 * and that every string id the code reads has text.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnglishStartTest extends MidletHarness {
	@BeforeClass
	public static void setUp() throws Exception {
		start("en-US");
	}

	@Test
	public void mainMenuShowsTheEnglishStrings() throws Exception {
		assertArrayEquals(new String[] { "Playlist", "About", "Settings" }, (String[]) field(MainMenu.class, "menuItems"));
		assertEveryIdHasText();
		assertEquals("Exit", ((javax.microedition.lcdui.Command) field(menu(), "exitCommand")).getLabel());
	}
}
