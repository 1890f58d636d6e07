/*
 * Starts without a locale property, so the language falls back to cn. The first test edits the
 * settings form, saves it and checks the bytes and CONFIGS record in RmsStorage, the fields of the
 * file browser and the backlight level handed to DeviceControl. The second deletes the settings
 * store with reset and expects the MIDlet to exit.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

import unnamed.FileBrowser;
import unnamed.RmsStorage;

public class SettingsTest extends MidletHarness {
	@BeforeClass
	public static void setUp() throws Exception {
		// no locale property and no stored language: the language is cn
		start(null);
	}

	private static SettingsForm openSettings() throws Exception {
		openMenuItem(2);
		waitFor(() -> current() instanceof SettingsForm);
		return (SettingsForm) current();
	}

	@Test
	public void saveStoresFlagsAndLanguageAndTheBrowserTakesThem() throws Exception {
		SettingsForm form = openSettings();
		assertEquals("cn", ((TextField) field(form, "languageField")).getString());
		// Page 0 holds the backlight gauge as its second item.
		assertTrue("backlight gauge on page 0", form.get(1) instanceof Gauge);
		((Gauge) field(form, "backlightGauge")).setValue(60);
		((TextField) field(form, "languageField")).setString("en");
		ChoiceGroup browser = (ChoiceGroup) field(form, "browserOptions");
		browser.setSelectedFlags(new boolean[] { true, false, false, true });
		ChoiceGroup types = (ChoiceGroup) field(form, "fileTypeOptions");
		types.setSelectedFlags(new boolean[] { true, false, false, true, false });
		((TextField) field(form, "extensionsField")).setString(".ogg");
		command(form, "saveCommand");
		waitFor(() -> current() == menu());

		assertEquals(60, RmsStorage.readByte(0));
		// Each flag set is saved as a bit mask: browser flags true, false, false, true give 1 + 8
		// = 9, and the type flags below give 9 too.
		assertEquals(9, RmsStorage.readByte(1));
		assertEquals(9, RmsStorage.readByte(2));
		assertEquals("en", RmsStorage.readString("CONFIGS", 1, ""));
		FileBrowser fileBrowser = (FileBrowser) field(menu(), "fileBrowser");
		assertTrue(fileBrowser.showMatchesOnly);
		assertTrue(fileBrowser.showHidden);
		// The extra extensions field is appended to the audio list with commas around it.
		assertEquals(LangLoader.audioExtensions + ",.ogg,", fileBrowser.extensions);
		assertEquals(60, DeviceControl.lights[0]);

		// stored values come back when the form opens again
		form = openSettings();
		assertEquals("en", ((TextField) field(form, "languageField")).getString());
		assertTrue(((ChoiceGroup) field(form, "browserOptions")).isSelected(3));
		command(form, "backCommand");
		waitFor(() -> current() == menu());
	}

	@Test
	public void resetDeletesTheSettingsStoreAndExits() throws Exception {
		SettingsForm form = openSettings();
		ChoiceGroup pages = (ChoiceGroup) field(form, "pageSelector");
		// Setting the page in code raises no item event in MIDP, so the test calls
		// itemStateChanged itself.
		pages.setSelectedIndex(2, true);
		form.itemStateChanged(pages);
		Item hint = (Item) field(form, "resetItem");
		assertSame(hint, form.get(1));
		// Reset runs with the hint item as its target; after it the ConByte store is gone and a
		// different MIDlet, or none, is current.
		form.commandAction((Command) field(form, "resetCommand"), hint);
		assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("ConByte"));
		assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
