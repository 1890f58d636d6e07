/*
 * Drives the file browser of the running MIDlet through the shared harness, after one English
 * start and a fixture tree under the c root. The tree holds MIDI files (one hidden by its leading
 * dot, one in a subfolder) and three empty files of other types. The tests find the browser by
 * reflection on the main menu and mostly compare its rows as a set, checking position only for the
 * ".." and folder rows. All tests share the one MIDlet and its stored settings, so a test that
 * widens the listing saves narrower flags again before it ends.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.FileBrowser;

public class BrowserTest extends MidletHarness {
	@BeforeClass
	public static void setUp() throws Exception {
		start("en-US");
		writeMidi("c/lib/song.mid", 2);
		writeMidi("c/lib/.secret.mid", 2);
		writeMidi("c/lib/inner/deep.mid", 2);
		// Zero-length files are enough because the assertions look only at row names and icons,
		// never at file contents.
		for (String name : new String[] { "clip.3gp", "photo.jpg", "notes.txt" }) {
			new File(roots, "c/lib/" + name).createNewFile();
		}
	}

	private static FileBrowser browser() {
		// Read on every call so each check sees the instance the main menu holds at that moment.
		return (FileBrowser) field(menu(), "fileBrowser");
	}

	private static HashSet<String> rows() {
		// A set drops row order and duplicates, so checks of position use getString directly
		// instead.
		HashSet<String> rows = new HashSet<String>();
		for (int i = 0; i < browser().size(); i++) {
			rows.add(browser().getString(i));
		}
		return rows;
	}

	@Test
	public void listsRootsFoldersAndTheFilesOfTheChosenTypes() throws Exception {
		browseFromRoot();
		// At the top level only the two roots the harness created are listed.
		assertEquals(new HashSet<String>(Arrays.asList("c/", "e/")), rows());
		assertSame(browser().rootIcon, browser().getImage(0));
		// Without this, assertSame would also pass if both rootIcon and the image were null.
		assertNotNull(browser().rootIcon);

		browseFromRoot("c/", "lib/");
		// With the settings as they are, the hidden .secret.mid, photo.jpg and notes.txt are left
		// out, and deep.mid stays inside inner/.
		assertEquals(new HashSet<String>(Arrays.asList("..", "inner/", "song.mid", "clip.3gp")), rows());
		assertEquals("..", browser().getString(0));
		assertEquals("inner/", browser().getString(1));
		assertSame(browser().matchIcon, browser().getImage(indexOf(browser(), "song.mid")));

		// matching files only off, audio and text files, hidden files shown
		saveSettings(new boolean[] { false, true, false, true }, new boolean[] { true, false, false, false, true });
		browseFromRoot("c/", "lib/");
		assertEquals(new HashSet<String>(Arrays.asList("..", "inner/", "song.mid", ".secret.mid", "clip.3gp",
				"photo.jpg", "notes.txt")), rows());
		assertSame(browser().fileIcon, browser().getImage(indexOf(browser(), "clip.3gp")));
		// The text file takes its icon from the first iconMap entry, while a file of no chosen
		// type gets the plain fileIcon.
		assertSame(browser().iconMap.elementAt(0), browser().getImage(indexOf(browser(), "notes.txt")));
		assertNotNull(browser().iconMap.elementAt(0));
		// Turns matching files only back on, hides hidden files and keeps the first two type
		// flags, so tests run after this one do not see the wider listing.
		saveSettings(new boolean[] { true, true, false, false }, new boolean[] { true, true, false, false, false });
	}

	@Test
	public void goesUpWithDotDotAndBackAndFindsTheLastRow() throws Exception {
		browseFromRoot("c/", "lib/", "inner/");
		assertTrue(rows().contains("deep.mid"));
		command(menu(), "backCommand");
		waitFor(() -> browser().fileSystem.path.equals("c/lib/"));
		// After going back, the selection lands on the row of the folder just left.
		waitFor(() -> "inner/".equals(browser().getString(browser().getSelectedIndex())));
		browse("..");
		waitFor(() -> browser().fileSystem.path.equals("c/"));
		browse("lib/");
		waitFor(() -> browser().fileSystem.path.equals("c/lib/"));

		String last = browser().getString(browser().size() - 1);
		// Selection starts at row 0, so reaching the last row proves the find moved it.
		browser().setSelectedIndex(0, true);
		command(menu(), "findCommand");
		TextBox find = (TextBox) field(menu(), "findTextBox");
		waitFor(() -> current() == find);
		// Three middle letters in upper case, such as "ONG" from a last row "song.mid", expect a
		// match inside the name that ignores case.
		find.setString(last.substring(1, 4).toUpperCase());
		command(menu(), "okCommand");
		waitFor(() -> current() == browser() && browser().getSelectedIndex() == browser().size() - 1);
	}

	@Test
	public void addsFileAndFolderToFavouritesAndTheFolderBookmarkOpensTheBrowser() throws Exception {
		browseFromRoot("c/", "lib/");
		List favourites = (List) field(menu(), "loveList");
		browser().setSelectedIndex(indexOf(browser(), "song.mid"), true);
		command(menu(), "addCommand");
		// A file is stored as a full file URL built from the browser path.
		waitFor(() -> indexOf(favourites, "file:///c/lib/song.mid") >= 0);
		// The test puts the browser back on screen itself before the second add.
		midlet.display.setCurrent(browser());
		waitFor(() -> current() == browser());
		browser().setSelectedIndex(indexOf(browser(), "inner/"), true);
		command(menu(), "addCommand");
		waitFor(() -> indexOf(favourites, "file:///c/lib/inner/") >= 0);

		// Leaving the browser at the roots means the later path check proves the bookmark opened
		// the folder.
		browseFromRoot();
		openPlayList(2);
		waitFor(() -> current() == favourites);
		favourites.setSelectedIndex(indexOf(favourites, "file:///c/lib/inner/"), true);
		command(menu(), "okCommand");
		waitFor(() -> current() == browser() && browser().fileSystem.path.equals("c/lib/inner/"));
		assertTrue(rows().contains("deep.mid"));

		// an address ending in a slash is no folder bookmark: it is played
		submitAddress("c/lib/", "addCommand");
		// A typed address is stored as typed, with no file URL prefix.
		waitFor(() -> indexOf(favourites, "c/lib/") >= 0);
		openPlayList(2);
		waitFor(() -> current() == favourites);
		favourites.setSelectedIndex(indexOf(favourites, "c/lib/"), true);
		command(menu(), "okCommand");
		waitFor(() -> current() == player());
	}
}
