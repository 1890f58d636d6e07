/*
 * Edits the player's settings in a Form split into three pages, chosen by a pop-up ChoiceGroup.
 * rebuildPage clears the form and appends the selector and then that page's items. loadSettings
 * fills the controls from bytes 0 to 2 of RmsStorage and from the "CONFIGS" records. Save writes
 * them back, calls owner.applySettings and returns to the main screen. The reset button closes the
 * shared store, deletes the "ConByte" record store and exits the MIDlet. The constructor builds
 * the pages and loads values before the first rebuild and before attaching listeners.
 */
package zalvaza.MPlayer;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import unnamed.BacklightControl;
import unnamed.RmsStorage;

final public class SettingsForm extends Form implements CommandListener, ItemCommandListener, ItemStateListener {

	/**
	 * These names are fetched once, when the class loads, so they stay in the language loaded at
	 * that time.
	 */
	private static String[] pageNames = new String[] { LangLoader.getString(401), LangLoader.getString(402),
			LangLoader.getString(406) };
	private static String[] browserOptionNames = new String[] { LangLoader.getString(403), LangLoader.getString(404),
			LangLoader.getString(411), LangLoader.getString(418) };
	private static String[] fileTypeNames = new String[] { LangLoader.getString(412), LangLoader.getString(413),
			LangLoader.getString(414), LangLoader.getString(415), LangLoader.getString(417) };

	/**
	 * Page indexes match the selector's entries, so the selector's index picks the Vector
	 * directly.
	 */
	private Vector[] pages = new Vector[pageNames.length];
	private Command backCommand = new Command(LangLoader.getString(3), Command.BACK, 0);
	private Command saveCommand = new Command(LangLoader.getString(6), Command.OK, 0);
	private Command resetCommand = new Command(LangLoader.getString(2), Command.OK, 0);

	private StringItem resetItem = new StringItem(LangLoader.getString(407), LangLoader.getString(408),
			Item.BUTTON);

	private ChoiceGroup pageSelector = new ChoiceGroup(null, Choice.POPUP, pageNames, null);

	private ChoiceGroup browserOptions = new ChoiceGroup(LangLoader.getString(402), Choice.MULTIPLE, browserOptionNames, null);
	private ChoiceGroup fileTypeOptions = new ChoiceGroup(LangLoader.getString(416), Choice.MULTIPLE, fileTypeNames, null);
	private TextField extensionsField = new TextField(LangLoader.getString(416), "", 100, TextField.ANY);
	private TextField languageField = new TextField("语言(Language)", "", 2, TextField.ANY);
	/**
	 * An interactive 0-100 gauge; its value is saved as byte 0 and read back from it.
	 */
	private Gauge backlightGauge = new Gauge(LangLoader.getString(405), true, 100, 0);

	private MainMenu owner;

	public final void loadSettings() {
		// Byte 1 holds the four browser flags and byte 2 the five file types, as bits 1, 2, 4, 8
		// and 16. selectedBits packs them in the same order.
		byte sets = RmsStorage.readByte(1);
		browserOptions.setSelectedIndex(0, (sets & 1) == 1);
		browserOptions.setSelectedIndex(1, (sets & 2) == 2);
		browserOptions.setSelectedIndex(2, (sets & 4) == 4);
		browserOptions.setSelectedIndex(3, (sets & 8) == 8);

		sets = RmsStorage.readByte(2);
		fileTypeOptions.setSelectedIndex(0, (sets & 1) == 1);
		fileTypeOptions.setSelectedIndex(1, (sets & 2) == 2);
		fileTypeOptions.setSelectedIndex(2, (sets & 4) == 4);
		fileTypeOptions.setSelectedIndex(3, (sets & 8) == 8);
		fileTypeOptions.setSelectedIndex(4, (sets & 16) == 16);
		extensionsField.setString(RmsStorage.readString("CONFIGS", 2, ""));
		String locale = RmsStorage.readString("CONFIGS", 1, "");
		// If the stored locale has fewer than two characters, the device locale is used instead.
		// Without that property the language is "cn", the one LPlayer then loads.
		if (locale.length() < 2)
			locale = System.getProperty("microedition.locale");
		if (locale == null)
			locale = "cn";
		// Only the last two characters are kept and lowercased: "zh-CN" gives "cn", and "en-US"
		// gives "us", which becomes "en".
		locale = locale.substring(locale.length() - 2, locale.length()).toLowerCase();
		if (locale.equalsIgnoreCase("us")) {
			locale = "en";
		}
		languageField.setString(locale);
		backlightGauge.setValue(RmsStorage.readByte(0));
	}

	public SettingsForm(MainMenu _owner) {
		super(LangLoader.getString(303));

		owner = _owner;

		pages[0] = new Vector();
		// Without backlight support the gauge is never shown, but saving still writes the value it
		// was loaded with.
		if (BacklightControl.supported)
			pages[0].addElement(backlightGauge);
		pages[0].addElement(languageField);
		pages[0].addElement(new StringItem(null, "LPlayer有中文和英文(cn/en).\n修改后需重启软件\nNeed to restart after editing it."));

		pages[1] = new Vector();
		pages[1].addElement(browserOptions);
		pages[1].addElement(fileTypeOptions);
		pages[1].addElement(extensionsField);

		pages[2] = new Vector();

		pages[2].addElement(resetItem);
		pages[2].addElement(new StringItem(null, LangLoader.getString(409)));

		resetItem.addCommand(resetCommand);
		resetItem.setDefaultCommand(resetCommand);
		resetItem.setItemCommandListener(this);

		loadSettings();
		rebuildPage();

		super.addCommand(backCommand);
		super.addCommand(saveCommand);
		super.setCommandListener(this);
		super.setItemStateListener(this);
	}

	public final void rebuildPage() {
		this.deleteAll();
		System.out.println("BulidPage #" + pageSelector.getSelectedIndex());
		super.append(pageSelector);
		// A POPUP group always has exactly one selected entry, so this index is in range.
		Vector nowPage = pages[pageSelector.getSelectedIndex()];
		for (int N = 0; N < nowPage.size(); N++) {
			super.append((Item) nowPage.elementAt(N));
		}
	}

	/**
	 * Packs the selected indexes into bits: entries 0 and 2 selected give 1 | 4 = 5. The saves
	 * cast to byte, which keeps the four and five options here intact.
	 */
	private static int selectedBits(ChoiceGroup cg) {
		int bits = 0;
		int mask = 1;
		for (int N = 0; N < cg.size(); N++) {
			bits |= (cg.isSelected(N) ? mask : 0);
			mask <<= 1;
		}
		return bits;
	}

	public final void itemStateChanged(Item item) {
		if (item instanceof ChoiceGroup) {
			ChoiceGroup cg = (ChoiceGroup) item;
			// Only a page switch rebuilds the form; other edits stay in their controls until save
			// reads them.
			if (cg.equals(pageSelector)) {
				rebuildPage();
			}
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c.equals(backCommand)) {
			owner.showMain(this);
		} else if (c.equals(saveCommand)) {
			RmsStorage.saveByte(0, (byte) backlightGauge.getValue(), false);
			RmsStorage.saveByte(1, (byte) selectedBits(browserOptions), false);
			RmsStorage.saveByte(2, (byte) selectedBits(fileTypeOptions), false);
			RmsStorage.writeByte(0, RmsStorage.readByte(0));
			// Record 1 of "CONFIGS" holds the language and record 2 the custom extensions, as
			// loadSettings reads them. A failure here is ignored, and the app still goes back to the
			// main screen.
			try {
				RecordStore rs = RecordStore.openRecordStore("CONFIGS", true);
				RmsStorage.writeStringTo(rs, 1, languageField.getString());
				RmsStorage.writeStringTo(rs, 2, extensionsField.getString());
				rs.closeRecordStore();
			} catch (Exception e) {
			}
			// The new values are applied before the main screen comes back.
			owner.applySettings();
			owner.showMain(this);
		}
	}

	public final void commandAction(Command c, Item d) {
		if (c.equals(resetCommand)) {
			if (d.equals(resetItem)) {
				// The shared store is closed first, because the record-store API refuses to delete
				// a store that is still open.
				if (RmsStorage.store != null) {
					try {
						RmsStorage.store.closeRecordStore();
					} catch (Exception e) {
						// A failed close shows a message, and deletion is still tried.
						owner.showInfo(LangLoader.getString(410) + '\n' + e.getMessage());
					}
				}
				try {
					RecordStore.deleteRecordStore("ConByte");
					// The app exits only after a successful delete; on failure the message is
					// shown and the form stays.
					owner.midlet.notifyDestroyed();
				} catch (Exception e) {
					owner.showInfo(LangLoader.getString(410) + '\n' + e.getMessage());
				}
			}
		}
	}
}
