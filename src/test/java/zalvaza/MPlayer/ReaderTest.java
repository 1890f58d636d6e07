/*
 * Starts with the zh-CN locale and saves settings that list text files. It writes the same 80
 * numbered lines twice, as GB2312 and as UTF-16LE with a byte-order mark. Each file is opened from
 * the browser into ReaderCanvas, and the tests check the decoded lines and how the scroll offset
 * moves under the keys. The reader is reused across opens and can be reopened from the main menu.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ReaderCanvas;

public class ReaderTest extends MidletHarness {
	private static String text(String unit) {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 80; i++) {
			// Each line ends in a newline that the expected entries of lines do not contain, so
			// the reader splits on it.
			text.append("第").append(i).append(unit).append("，中文文本。\n");
		}
		return text.toString();
	}

	@BeforeClass
	public static void setUp() throws Exception {
		start("zh-CN");
		// The first and fifth type flags list audio and text files, so the .txt files show up as
		// rows.
		saveSettings(new boolean[] { true, true, false, false }, new boolean[] { true, false, false, false, true });
		new File(roots, "c/text").mkdirs();
		Files.write(new File(roots, "c/text/gb.txt").toPath(), text("行").getBytes("GB2312"));
		byte[] utf = text("页").getBytes("UTF-16LE");
		byte[] withMark = new byte[utf.length + 2];
		// FF FE is the byte-order mark for UTF-16 little-endian, which the reader has to notice
		// before decoding.
		withMark[0] = (byte) 0xFF;
		withMark[1] = (byte) 0xFE;
		System.arraycopy(utf, 0, withMark, 2, utf.length);
		Files.write(new File(roots, "c/text/utf.txt").toPath(), withMark);
	}

	private static ReaderCanvas read(String name) throws Exception {
		browseFromRoot("c/", "text/");
		browse(name);
		waitFor(() -> current() instanceof ReaderCanvas && field(current(), "lines") != null);
		ReaderCanvas reader = (ReaderCanvas) current();
		// A fresh load starts at offset 0, which the scroll checks count from.
		waitFor(() -> field(reader, "offset").equals(0));
		return reader;
	}

	private static void assertReadsAndScrolls(ReaderCanvas reader, String unit) throws Exception {
		Vector lines = (Vector) field(reader, "lines");
		assertEquals("第1" + unit + "，中文文本。", lines.elementAt(0));
		assertEquals("第80" + unit + "，中文文本。", lines.elementAt(79));
		// DOWN scrolls one line, and RIGHT and LEFT one page of linesPerPage: with 10 lines a page
		// the offset goes 1, 11, 1.
		action(Canvas.DOWN);
		waitFor(() -> field(reader, "offset").equals(1));
		int page = (Integer) field(reader, "linesPerPage");
		action(Canvas.RIGHT);
		waitFor(() -> field(reader, "offset").equals(1 + page));
		action(Canvas.LEFT);
		waitFor(() -> field(reader, "offset").equals(1));
	}

	@Test
	public void readsGb2312AndUtf16TextScrollsAndReopensFromTheMainMenu() throws Exception {
		ReaderCanvas reader = read("gb.txt");
		assertReadsAndScrolls(reader, "行");
		// The right soft key returns to the file browser.
		key(-7);
		waitFor(() -> current() == field(menu(), "fileBrowser"));

		reader = read("utf.txt");
		assertReadsAndScrolls(reader, "页");
		key(-7);
		waitFor(() -> current() == field(menu(), "fileBrowser"));

		midlet.display.setCurrent(menu());
		waitFor(() -> current() == menu());
		command(menu(), "readerCommand");
		waitFor(() -> current() == field(menu(), "reader"));
		// The command shows the last file read, utf.txt, so its first line is expected.
		assertEquals("第1页，中文文本。", ((Vector) field(current(), "lines")).elementAt(0));
	}

	@Test
	public void readsAStreamThatComesInPartsAndShowsTheErrorOfAFileThatCannotBeRead() throws Exception {
		ReaderCanvas reader = read("gb.txt");
		byte[] gb = text("行").getBytes("GB2312");
		// The two parts split at byte 100, so the text has to be read across separate reads of the
		// stream.
		reader.loadText(new SequenceInputStream(new ByteArrayInputStream(gb, 0, 100),
				new ByteArrayInputStream(gb, 100, gb.length - 100)));
		assertEquals("第80行，中文文本。", ((Vector) field(reader, "lines")).elementAt(79));
		key(-7);

		File gone = new File(roots, "c/text/gone.txt");
		gone.createNewFile();
		browseFromRoot("c/", "text/");
		// The file is listed while it exists and deleted before it is chosen, so opening it fails.
		gone.delete();
		browse("gone.txt");
		waitFor(() -> current() == reader);
		// The same reader screen comes back with a single line in place of the text.
		assertEquals(1, ((Vector) field(reader, "lines")).size());
	}
}
