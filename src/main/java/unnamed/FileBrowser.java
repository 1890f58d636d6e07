/*
 * Shows a browsable file list on a phone screen, backed by a FileBrowser2 that holds the current
 * path, the drive roots and the directory entries. changeDirectory moves that object to a parent
 * or child folder and updates the ticker. refresh then rebuilds the rows from whatever state it
 * holds. With an empty path it lists the roots; otherwise it lists "..", then folders, then files.
 * Files whose extension is in the extensions list get a match icon or a mapped icon, and can be
 * the only files shown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

final public class FileBrowser extends List {
	/**
	 * When false, refresh lists no folder rows. Nothing here sets it to false.
	 */
	private boolean showFolders = true;

	public boolean showHidden = false;
	public FileBrowser2 fileSystem;
	public Image rootIcon = null;
	public Image folderIcon = null;
	public Image fileIcon = null;
	public Image matchIcon = null;

	public String extensions = null;

	public Vector iconMap = new Vector();

	private Ticker ticker = null;

	public boolean showMatchesOnly = false;

	public FileBrowser(String label, boolean pagemode) {
		super(label, List.IMPLICIT);
		fileSystem = new FileBrowser2();
		ticker = new Ticker("选择一个磁盘并找到文件");
		super.setTicker(ticker);
	}

	public final String changeDirectory(String name) {
		fileSystem.showHidden = this.showHidden;
		if (name == "..") {
			// A path with no slash goes up to the empty path, which refresh shows as the list of
			// roots.
			if (fileSystem.path.indexOf("/") == -1) {
				fileSystem.openDirectory("");
			} else {
				String _path = fileSystem.path;
				// Drops the last folder: "e:/music/" becomes "e:/music", whose last slash is at 2,
				// so the path becomes "e:/".
				_path = _path.substring(0, _path.substring(0, _path.length() - 1).lastIndexOf('/') + 1);
				fileSystem.openDirectory(_path);
			}
		} else if (name.endsWith("/")) {
			// Only names ending in "/" are folders; any other name leaves the path as it is, but
			// the ticker is still set.
			fileSystem.openDirectory(fileSystem.path + name);
		}
		System.out.println("ChangeDIR=" + fileSystem.path);

		if (fileSystem.path.length() == 0)
			ticker.setString("磁盘浏览器");
		else
			ticker.setString("正在浏览 " + fileSystem.path);

		return fileSystem.path;
	}

	public final void refresh() {
		this.deleteAll();
		if (fileSystem.path.length() == 0) {
			Vector roots = fileSystem.roots;
			for (int N = 0; N < roots.size(); N++) {
				this.append(roots.elementAt(N).toString(), this.rootIcon);
			}
		} else {
			this.append("..", null);

			if (showFolders) {
				Vector folders = new Vector();
				String name;
				int N;
				for (N = 0; N < fileSystem.entries.size(); N++) {
					name = fileSystem.entries.elementAt(N).toString();
					if (name.endsWith("/"))
						folders.addElement(name);
				}
				for (N = 0; N < folders.size(); N++) {
					this.append(folders.elementAt(N).toString(), folderIcon);
				}
			}
			Vector files = fileSystem.getFileNames();
			for (int N = 0; N < files.size(); N++) {
				String filename = files.elementAt(N).toString();
				Image img = this.fileIcon;
				boolean match = false;
				if (extensions != null) {
					if (isPlayable(filename)) {
						match = true;
						img = matchIcon;
						// iconMap holds pairs, an Image at even indexes and an extension string
						// after it. The first string containing the file's lowercase extension,
						// dot included, supplies the icon.
						for (int _N = 0; _N < iconMap.size(); _N += 2) {
							int _pos = iconMap.elementAt(_N + 1).toString()
									.indexOf(filename.toLowerCase().substring(filename.lastIndexOf('.')));
							if (_pos != -1) {
								img = (Image) (iconMap.elementAt(_N));
								break;
							}
						}
					}
				}
				// With extensions null, match stays false, so this mode lists no files at all.
				if (showMatchesOnly) {
					if (match)
						this.append(filename, img);
				} else
					this.append(filename, img);
			}
		}
	}

	public final boolean isPlayable(String file) {
		try {
			// extensions must have commas on both sides of each entry: ",.mp3,.wav," matches
			// "Song.MP3" through ",.mp3,". A name without a dot throws inside substring(-1), and
			// null extensions throw too; both are caught and give false.
			if (this.extensions.indexOf("," + file.toLowerCase().substring(file.lastIndexOf('.')) + ",") == -1)
				return false;
			return true;
		} catch (Exception E) {
			return false;
		}
	}

	public final void selectMatch(String key) {
		// Searches forward from the current selection through the last row.
		for (int N = this.getSelectedIndex(); N < this.size(); N++) {
			// Matching is a case-insensitive substring test; if no row matches, the selection
			// stays where it was.
			if (this.getString(N).toLowerCase().indexOf(key.toLowerCase()) != -1) {
				this.setSelectedIndex(N, true);
				return;
			}
		}
	}
}
