/*
 * Starts with the zh-CN locale, so expected messages are the Chinese texts. Tracks are played from
 * the address form, favourites and file browser, and the tests check the player screen's playlist,
 * track index and error text, and the LastPlay and LoveList1 record stores through RmsStorage. All
 * tests share one MIDlet and its stores, so favourites and last-played entries carry over between
 * tests. waitPlaying remembers the last player, so each call waits for a player newer than any
 * seen before.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.RmsStorage;

public class PlaybackTest extends MidletHarness {
	@BeforeClass
	public static void setUp() throws Exception {
		start("zh-CN");
	}

	private static String[] playlist() {
		// Copies the row texts of the player's own playlist, the list it steps through.
		List list = player().playlist;
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.getString(i);
		}
		return items;
	}

	@Test
	public void addressPlaysAliasAsOneTrackPlaylistKeptAsLastPlayed() throws Exception {
		submitAddress("sample", "okCommand");
		waitPlaying("BandariMusic1.mid");
		assertSame(player(), current());
		// The "sample" alias resolves to a single resource URL, which makes a one-track playlist.
		assertArrayEquals(new String[] { "res:/BandariMusic1.mid" }, playlist());
		// For this one-track list the first LastPlay record holds "1" and the second the track
		// URL.
		assertEquals("1", RmsStorage.readString("LastPlay", 1, ""));
		assertEquals("res:/BandariMusic1.mid", RmsStorage.readString("LastPlay", 2, ""));
		assertTrue(player().player.getDuration() > 0);
	}

	@Test
	public void emptyAddressAndAVideoShowTheErrorText() throws Exception {
		submitAddress("", "okCommand");
		// An empty address leaves the expected error prefix in the screen's text lines.
		waitFor(() -> String.valueOf(field(player(), "textLines")).contains("程序:"));
		// An empty .3gp file is expected to fail with the media error text.
		new File(roots, "c/clip.3gp").createNewFile();
		submitAddress("file:///c/clip.3gp", "okCommand");
		waitFor(() -> String.valueOf(field(player(), "textLines")).contains("程序:媒体异常"));
	}

	@Test
	public void aTrackThatCannotBeDecodedLeavesThePlayingOneCurrent() throws Exception {
		submitAddress("sample", "okCommand");
		Player playing = waitPlaying("BandariMusic1.mid");
		Files.write(new File(roots, "c/broken.mid").toPath(), "not midi".getBytes());
		submitAddress("file:///c/broken.mid", "okCommand");
		waitFor(() -> String.valueOf(field(player(), "textLines")).contains("装载音乐错误"));
		// The player that was playing before the failed load stays the current one.
		assertSame(playing, player().player);
	}

	@Test
	public void favouritesPlayWithTheFavouritesAsPlaylistAndLastPlayedKeepsOnlyTheLastList() throws Exception {
		submitAddress("sample2", "addCommand");
		waitFor(() -> current() instanceof Alert);
		assertEquals("已加入收藏", ((Alert) current()).getString());
		submitAddress("sample3", "addCommand");
		waitFor(() -> current() instanceof Alert);
		assertEquals("sample3", RmsStorage.readString("LoveList1", 3, ""));

		openPlayList(2);
		List favourites = (List) field(menu(), "loveList");
		waitFor(() -> current() == favourites);
		favourites.setSelectedIndex(1, true);
		command(menu(), "okCommand");
		waitPlaying("scale.mid");
		// Choosing item 1 plays the whole favourites list, resolved to resource URLs, starting at
		// index 1.
		assertArrayEquals(new String[] { "res:/nightingale.mid", "res:/scale.mid" }, playlist());
		assertEquals(1, player().trackIndex);

		// a shorter list played later replaces it as last played
		submitAddress("a", "okCommand");
		waitPlaying("miniFire.mp3");
		// Emptying the list in memory means item 0 of the play list menu has to rebuild it from
		// what was stored.
		player().playlist.deleteAll();
		openPlayList(0);
		waitPlaying("miniFire.mp3");
		assertArrayEquals(new String[] { "res:/miniFire.mp3" }, playlist());
		assertEquals(0, player().trackIndex);
	}

	@Test
	public void fileFromTheBrowserPlaysWithTheFolderAsPlaylist() throws Exception {
		writeMidi("c/music/one.mid", 8);
		writeMidi("c/music/two.mid", 8);
		Files.copy(getClass().getResourceAsStream("/miniFire.mp3"), new File(roots, "c/music/three.mp3").toPath());
		new File(roots, "c/music/readme.txt").createNewFile();
		new File(roots, "c/music/cover.jpg").createNewFile();
		openPlayList(1);
		browse("c/", "music/", "two.mid");
		waitPlaying("two.mid");
		String[] tracks = playlist();
		// Only the three audio files become tracks. Their order is not asserted, so the playing
		// one is found through trackIndex.
		assertEquals(3, tracks.length);
		assertTrue(Arrays.asList(tracks).contains("file:///c/music/three.mp3"));
		assertEquals("file:///c/music/two.mid", tracks[player().trackIndex]);
	}
}
