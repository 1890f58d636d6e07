package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * 文件列表浏览，支持隐藏文件显示
 */
public final class FileBrowser2 {
	/** 目录接口 */
	private FileConnection connection = null;
	/** 文件列表 */
	public Vector entries = new Vector();
	/** 目录路径 */
	public String path = "";
	/** 根目录列表 */
	public Vector roots = new Vector();
	/** 当前的文件接口 */
	public FileConnection currentFile;

	/** 允许显示隐藏文件 */
	public boolean showHidden = false;

	/**
	 * 构造实例
	 */
	public FileBrowser2() {
		try {
			Enumeration rootList = FileSystemRegistry.listRoots();

			while (rootList.hasMoreElements()) {
				roots.addElement(rootList.nextElement().toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 打开目录
	 * @param dirName 目录名
	 */
	public final void openDirectory(String dirName) {
		Enumeration fileList;
		try {
			// An empty name clears the listing and path without opening anything.
			if (dirName.length() == 0) {
				this.entries.removeAllElements();
				this.path = "";
				return;
			}

			// The previous connection is closed before being replaced.
			if (this.connection != null)
				this.connection.close();
			this.connection = (FileConnection) Connector.open("file:///" + dirName, Connector.READ);
			this.entries.removeAllElements();
			this.path = dirName;
			fileList = this.connection.list("*", this.showHidden);

			while (fileList.hasMoreElements()) {
				this.entries.addElement(fileList.nextElement().toString());
			}
		} catch (IOException ioe) {
			// If opening fails, entries and path keep their previous values. A failure while
			// listing leaves path updated and entries partly filled.
			return;
		} catch (Exception e) {
			System.out.println("Read File List Error!!!");
			System.out.println(dirName);
			return;
		}
	}

	/**
	 * 获取文件名列表（排除目录）
	 * @return 返回文件名列表
	 */
	public final Vector getFileNames() {
		Vector result = new Vector();
		String fileName = null;

		for (int i = 0; i < this.entries.size(); ++i) {
			fileName = this.entries.elementAt(i).toString();
			// Directory entries end with a slash, so only plain files pass.
			if (!fileName.endsWith("/")) {
				result.addElement(fileName);
			}
		}
		return result;
	}

	/**
	 * 打开当前目录下的文件
	 * @param fileName 文件名
	 */
	public final void openFile(String fileName) {
		try {
			this.currentFile = (FileConnection) Connector.open("file:///" + this.path + fileName, Connector.READ);
		} catch (Exception e) {
			this.currentFile = null;
		}
	}

	/**
	 * 打开当前文件的数据流
	 * @return the resulting InputStream
	 */
	public final InputStream openStream() {
		try {
			// If openFile failed, currentFile is null; the resulting exception is caught and null
			// is returned.
			return this.currentFile.openInputStream();
		} catch (IOException err1) {
			err1.printStackTrace();
		} catch (Exception err2) {
			err2.printStackTrace();
		}

		return null;
	}
}
