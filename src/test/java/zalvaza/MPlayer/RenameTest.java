/*
 * Saves settings with the third browser flag on, then exits and restarts the MIDlet so the browser
 * reads that setting. It then renames a file through the attributes form and checks both the
 * browser row and the file on disk.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.FileAttribForm;
import unnamed.FileBrowser;

public class RenameTest extends MidletHarness {
	@BeforeClass
	public static void setUp() throws Exception {
		start("en-US");
		saveSettings(new boolean[] { true, true, true, false }, new boolean[] { true, true, false, false, false });
		// the browser takes the rename setting at the next start
		LPlayer first = midlet;
		command(menu(), "exitCommand");
		// The wait ensures the old MIDlet is gone before start launches the next one.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != first);
		start("en-US");
		writeMidi("c/docs/old.mid", 2);
	}

	@Test
	public void attributesFormShowsNameAndFlagsAndConfirmRenames() throws Exception {
		browseFromRoot("c/", "docs/");
		FileBrowser browser = (FileBrowser) field(menu(), "fileBrowser");
		browser.setSelectedIndex(indexOf(browser, "old.mid"), true);
		command(menu(), "renameCommand");
		waitFor(() -> current() instanceof FileAttribForm);
		FileAttribForm form = (FileAttribForm) current();
		assertEquals("old.mid", form.nameField.getString());
		ChoiceGroup flags = (ChoiceGroup) field(form, "attributes");
		// A freshly written file shows the first two attribute flags set and the third clear.
		assertTrue(flags.isSelected(0) && flags.isSelected(1) && !flags.isSelected(2));

		form.nameField.setString("new.mid");
		// The confirm command lives on the main menu, even though the form is the current screen.
		command(menu(), "confirmCommand");
		waitFor(() -> current() == browser);
		assertEquals("new.mid", browser.getString(browser.getSelectedIndex()));
		assertTrue(new File(roots, "c/docs/new.mid").exists());
		assertFalse(new File(roots, "c/docs/old.mid").exists());
	}
}
