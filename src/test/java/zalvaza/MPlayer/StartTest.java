/*
 * Starts the MIDlet once in the zh-CN locale and drives it with key actions and commands, polling
 * with waitFor until the shown screen or a private field changes. Both tests share that one
 * MIDlet, since setUp runs once per class, so each test ends back on the main menu.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends MidletHarness {
	@BeforeClass
	public static void setUp() throws Exception {
		start("zh-CN");
	}

	@Test
	public void mainMenuInChineseWrapsOpensThePlayListAndThePlayerScreen() throws Exception {
		assertArrayEquals(new String[] { "播放列表", "关于", "设置" }, (String[]) field(MainMenu.class, "menuItems"));
		assertEveryIdHasText();
		int start = (Integer) field(menu(), "menuIndex");
		// Pressing UP start+1 times reaches index 0 and then wraps to the last of the three items;
		// for example, from start 1 the index goes 1, 0, 2.
		for (int i = start; i >= 0; i--) {
			action(Canvas.UP);
		}
		waitFor(() -> field(menu(), "menuIndex").equals(2));
		action(Canvas.DOWN);
		waitFor(() -> field(menu(), "menuIndex").equals(0));
		action(Canvas.FIRE);
		waitFor(() -> current() == field(menu(), "mainList"));
		List list = (List) current();
		assertEquals("上次播放", list.getString(0));
		assertEquals("我的收藏", list.getString(2));
		command(menu(), "backCommand");
		waitFor(() -> current() == menu());
		command(menu(), "menuCommand");
		waitFor(() -> current() == menu().playerScreen);
		// The player screen stays current after menuCommand, so the menu is set back directly for
		// the next test.
		midlet.display.setCurrent(menu());
		waitFor(() -> current() == menu());
	}

	@Test
	public void aboutShowsAuthorAndFilledTextScrollsAndGoesBack() throws Exception {
		openMenuItem(1);
		waitFor(() -> current() instanceof CreditsCanvas);
		CreditsCanvas about = (CreditsCanvas) current();
		Vector lines = (Vector) field(about, "lines");
		assertEquals(String.valueOf((char[]) field(CreditsCanvas.class, "authorInfo")), lines.elementAt(0));
		String text = lines.toString();
		assertTrue(text, text.contains("关于"));
		assertTrue(text, text.contains("1.0") && text.contains("MicroEmulator") && !text.contains("%"));
		action(Canvas.RIGHT);
		// Paging right moves by linesPerPage but stops at the last line; for example, 10 lines per
		// page and 6 lines give a top line of 5.
		int pageDown = Math.min((Integer) field(about, "linesPerPage"), lines.size() - 1);
		waitFor(() -> about.topLine == pageDown);
		action(Canvas.LEFT);
		waitFor(() -> about.topLine == 0);
		action(Canvas.DOWN);
		waitFor(() -> about.topLine > 0 || about.linePixelOffset > 0);
		command(about, "backCommand");
		waitFor(() -> current() == menu());
	}
}
