/*
 * Drives a full-screen media player screen: it opens a track into a JSR-135 Player, draws the
 * skin, progress, clock and controls, and steps through a playlist. openTrack hands a path to a
 * FileLoader, and openMedia swaps a new Player in while the switching flag hides the changeover
 * from paint and playerUpdate. A thread started in the constructor runs run() for the life of the
 * canvas; each 50 ms it repaints, times out the text overlay and records the last media time.
 * playerUpdate uses that time to resume after the device is lost, and picks the next track by play
 * mode at end of media. Key releases choose between skipping tracks and seeking by how long the
 * key was held, and loadSkin reads the images and box layout that paint uses.
 */
package zalvaza.MPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import unnamed.LayoutUtil;
import unnamed.MenuItem;
import unnamed.MenuRenderer;
import unnamed.RmsStorage;
import unnamed.TextCodec;

/**
 * Serves as its own draw loop (Runnable), as the listener for the playlist screen's commands, and
 * as the listener for the current Player's events.
 */
public final class PlayerCanvas extends Canvas implements Runnable,
		CommandListener, PlayerListener {
	public MainMenu mainMenu;
	/**
	 * Holds one media path per entry; trackIndex indexes into it, and savePlaylist stores its
	 * entries in order.
	 */
	public List playlist = new List("Playing", List.IMPLICIT);
	/**
	 * Index of the current entry in playlist; moveTrack only ever changes it to an index inside
	 * 0..size-1.
	 */
	public int trackIndex = 0;
	private MenuRenderer menuHelper = new MenuRenderer();
	private String title = "";

	/**
	 * Null until the first openMedia succeeds; code that reads it while null throws inside a try
	 * and is skipped.
	 */
	public Player player = null;
	public RateControl rateControl = null;
	public VolumeControl volumeControl = null;
	public PitchControl pitchControl = null;
	public VideoControl videoControl = null;
	/**
	 * Holds the rate and pitch ranges read from the current player in openMedia, which paint turns
	 * into bar heights.
	 */
	public PlayerControl controls = new PlayerControl(this);

	int volumeStep = 5;

	/**
	 * True while openMedia swaps players, so paint skips the time text and seek preview and
	 * playerUpdate ignores events.
	 */
	private boolean switching = false;
	/**
	 * Holds the Name, Author, Info and Contact values read from the skin's d1.txt, in that order.
	 */
	private String[] skinInfo = new String[4];
	private static Font fonts[] = LayoutUtil.fonts;
	/**
	 * Video area as x, y, width, height in pixels, parsed from the skin's VideoBox line.
	 */
	private int[] videoBox = new int[4];
	/**
	 * Nine ints each, parsed from the skin; drawText reads 0 as x, 1 as y, 2 as a fonts index, 3
	 * as colour and 4 as anchor. Until a skin sets them drawText throws inside its try and draws
	 * nothing.
	 */
	private int[] titleBox, timeBox;
	private Image background = null;
	private Image volIcon = null;
	private Image rateIcon = null;
	private Image pitchIcon = null;
	private Image volBar = null;
	private Image playBtn = null;
	private Image progressBar = null;
	private Image progressBarLight = null;
	/**
	 * Media time saved when the device becomes unavailable; while non-zero, run calls start every
	 * tick and the STARTED event seeks back to it and clears it.
	 */
	private long savedPosition = 0;

	/**
	 * Key code of the last non-FIRE press; keyReleased checks it for '*' or '7' and then resets it
	 * to 0.
	 */
	int lastKeyCode = 0;
	private int gameAction = 0;
	/**
	 * Zeroed on each press; read as a hold length, below 500 meaning a short press, and as a seek
	 * amount of holdTime * 10 * 1000 microseconds, so 600 seeks 6 s.
	 */
	long holdTime = 0;

	/**
	 * textElapsed grows by 50 each run tick until it reaches textDuration, which hides the
	 * overlay.
	 */
	private int textElapsed = 0;
	private int textDuration = 0;
	private boolean textVisible = false;
	private Vector textLines = null;
	private int textColor = 0xFFFFFF;
	private int textPadding = 0;
	private int textHeight = 0;

	/**
	 * 0 plays in order, 1 repeats one track, 2 repeats the list, 3 picks a random track; stored in
	 * byte 1 of record 2.
	 */
	private int playMode = 0;
	/**
	 * Started on a fresh thread for each non-FIRE key press.
	 */
	private ProgressTicker keyRepeater = new ProgressTicker(this);
	private long lastMediaTime = 0;

	/**
	 * Used for the hour and minute of the clock that paint draws.
	 */
	private static TimeZone timeZone = TimeZone.getDefault();
	private static Command backCommand = new Command(LangLoader.getString(3),
			Command.BACK, 2);

	public PlayerCanvas(MainMenu m) {
		this.setTitle("LPlayer");
		this.setFullScreenMode(true);

		mainMenu = m;
		// The draw loop starts at once; with no player yet its media-time and start calls throw
		// and are caught each tick.
		new Thread(this).start();
		playlist.addCommand(backCommand);
		playlist.setCommandListener(this);

		// 初始化菜单,menuHelper
		MenuItem item;
		// The menu renderer is sized to this canvas and its first font.
		MenuRenderer.setScreen(this.getWidth(), this.getHeight(), fonts[0]);
		menuHelper.setListener(this);
		// Splits one language string into three titles: the mode submenu, the playlist screen and
		// the other submenu.
		String[] titles = LangLoader.splitCsv(LangLoader.getString(309), 3);

		item = new MenuItem("mode_list", titles[0]);
		item.hasChildren = true;
		// playMode is still 0 here, so the four children take strings 8 to 11, the same ids paint
		// shows for the current mode.
		item.addChild(new MenuItem("MODE=0", LangLoader.getString(8
				+ playMode)));
		item.addChild(new MenuItem("MODE=1", LangLoader.getString(9
				+ playMode)));
		item.addChild(new MenuItem("MODE=2", LangLoader.getString(10
				+ playMode)));
		item.addChild(new MenuItem("MODE=3", LangLoader.getString(11
				+ playMode)));
		menuHelper.addItem(item);

		playlist.setTitle(titles[1]);
		menuHelper.addItem(new MenuItem("PLAYING", playlist.getTitle()));

		item = new MenuItem("other", titles[2]);
		item.hasChildren = true;
		item.addChild(new MenuItem("OTHER=0", LangLoader.getString(308)));
		menuHelper.addItem(item);

		// Restores the stored play mode, default 0; handleMenu marks that child selected and
		// writes it back.
		handleMenu("MODE=" + RmsStorage.readByteAt(2, 1, (byte) 0));
	}

	protected final void paint(Graphics g) {
		// Without a skin background the screen is cleared to black.
		if (background == null) {
			g.setColor(0x000000);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		} else {
			// Anchor 20 is TOP|LEFT; the anchors 36, 40, 33 and 17 below are BOTTOM|LEFT,
			// BOTTOM|RIGHT, BOTTOM|HCENTER and TOP|HCENTER.
			g.drawImage(background, 0, 0, 20);
		}

		g.setFont(fonts[0]);
		// 画下方控件条
		int iconY = this.getHeight() - fonts[0].getHeight();
		int textY = iconY - 10;
		g.setColor(0xFFFFFF);
		// Text about vol,pitch,rate;
		try {
			if (this.volumeControl != null) {
				if (volIcon != null)
					g.drawImage(volIcon, 0, iconY, 36);
				// Maps level 0..100 onto at most 35 one-pixel bar images stacked upward; level 60
				// gives 21.
				int vol = (volumeControl.getLevel() * 35 / 100);
				for (int i = 0; i < vol; i++) {
					g.drawImage(volBar, 3, iconY - 13 - i, 36);
				}
				// Raises the baseline for the time text and progress bar above the volume icon.
				textY -= this.volIcon.getHeight();
			}
		} catch (Exception e) {
		}
		try {
			if (this.rateControl != null) {
				if (this.rateIcon != null)
					g.drawImage(rateIcon, this.getWidth(), iconY, 40);
				// Position of the rate inside its range as a percent, then scaled to 35 pixels;
				// min 50000, max 200000, rate 100000 give 33% and an 11-pixel bar.
				int rate = (controls.rate - controls.minRate) * 100
						/ (controls.maxRate - controls.minRate);
				int y = (rate * 35 / 100);
				g.fillRect(this.getWidth() - 16, iconY - 12 - y, 14, y);
			}
		} catch (Exception e) {
		}
		try {
			if (this.pitchControl != null) {
				if (this.pitchIcon != null)
					g.drawImage(pitchIcon, this.getWidth() / 2, iconY, 33);
				// Same percent-to-35-pixel scaling as the rate bar, using the pitch range, drawn
				// at the middle of the screen.
				int rate = (controls.pitch - controls.minPitch) * 100
						/ (controls.maxPitch - controls.minPitch);
				int y = (rate * 35 / 100);
				g.fillRect((this.getWidth() - 16) / 2, iconY - 12 - y, 14, y);

			}
		} catch (Exception e) {
		}
		if (this.playBtn != null) {
			g.drawImage(playBtn, this.getWidth() / 2, iconY - 10, 33);
		}
		// 进度条
		int cur_x = 0;
		try {
			if (this.player != null & !this.switching) {
				// Pixel column of playback progress: media time over duration times screen width.
				cur_x = (int) (this.player.getMediaTime() * this.getWidth() / this.player
						.getDuration());

				g.setFont(fonts[0]);
				g.setColor(0xFFFFFF);
				// Lifts the text by one progress bar height so the time text sits above the bar,
				// then restores textY for the bar itself.
				textY -= progressBar.getHeight();
				g.drawString(formatTime(this.player.getMediaTime()) + "/"
						+ formatTime(this.player.getDuration()), 0, textY, 36);
				textY += progressBar.getHeight();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		if ((this.progressBar != null) && (this.progressBarLight != null)) {
			// Tiles the bar image across the width; tiles at or left of cur_x use the lit image.
			int i = 0;
			while (i < this.getWidth()) {
				if (i > cur_x)
					g.drawImage(this.progressBar, i, textY, 36);
				else
					g.drawImage(this.progressBarLight, i, textY, 36);
				i += this.progressBar.getWidth();
			}

			if (this.player != null & !this.switching) {
				// During a hold over 500, previews the seek target with the same formula
				// keyReleased applies, shading from the left edge to it, white for RIGHT and black
				// for LEFT.
				if (this.holdTime > 500) {
					int color = 0xFFFFFF;
					String keyStr = "";
					long msec = 0;
					if (gameAction == Canvas.RIGHT) {
						msec = this.player.getMediaTime()
								+ (holdTime * 10 * 1000);
					} else if (gameAction == Canvas.LEFT) {
						msec = this.player.getMediaTime()
								- (holdTime * 10 * 1000);
						color = 0x000000;
					}
					keyStr = formatTime(msec);
					g.drawString(keyStr, this.getWidth(), textY
							- this.progressBar.getHeight(), 40);
					cur_x = (int) (msec * this.getWidth() / this.player
							.getDuration());
					if (cur_x > 0)
						fillAlphaRect(g, 0, textY - this.progressBar.getHeight(),
								cur_x, this.progressBar.getHeight(), color, 100);
				}
			}
		}
		drawText(g, title, titleBox);

		g.setFont(fonts[0]);
		Calendar cal = Calendar.getInstance(timeZone);
		// Draws the clock as H:MM, padding minutes below 10 with a zero.
		drawText(g, cal.get(Calendar.HOUR_OF_DAY) + (cal.get(Calendar.MINUTE) < 10 ? ":0" : ":")
				+ cal.get(Calendar.MINUTE), timeBox);
		// The overlay set by showText is drawn on a dark band at the top, one centred line per
		// font height.
		if (this.textVisible) {
			this.fillAlphaRect(g, 0, 0, this.getWidth(), this.textHeight, 0x0,
					100);
			g.setColor(this.textColor);
			for (int i = 0; i < this.textLines.size(); i++) {
				g.drawString(this.textLines.elementAt(i).toString(),
						this.getWidth() / 2, i * fonts[0].getHeight(), 17);
			}
		}

		// Bottom bar shows the current mode label with a one-based position such as [3/10], and
		// the back label at the right.
		g.setColor(0x666666);
		g.fillRect(0, iconY, this.getWidth(), fonts[0].getHeight());
		g.setColor(0xFFFFFF);
		g.drawString(LangLoader.getString(8 + this.playMode) + "["
				+ (this.trackIndex + 1) + "/" + this.playlist.size() + "]", 0,
				this.getHeight(), 36);
		g.drawString(mainMenu.backCommand.getLabel(), this.getWidth(), this
				.getHeight(), 40);
		this.menuHelper.paint(g);
	}

	/**
	 * Draws with the box's font, colour and anchor, then puts the caller's colour and font back so
	 * later drawing is unchanged.
	 */
	private static void drawText(Graphics g, String txt, int[] box) {
		try {
			int color = g.getColor();
			Font font = g.getFont();

			g.setFont(fonts[box[2]]);
			g.setColor(box[3]);
			g.drawString(txt, box[0], box[1], box[4]);

			g.setColor(color);
			g.setFont(font);
		} catch (Exception localException) {
		}
	}

	/**
	 * Record 1 holds the count and records 2 onward the paths, so three tracks fill records 1 to
	 * 4.
	 */
	public final void savePlaylist() {
		RmsStorage.writeString("LastPlay", 1, String.valueOf(playlist.size()));
		for (int i = 0; i < playlist.size(); i++) {
			RmsStorage.writeString("LastPlay", i + 2, playlist.getString(i));
		}
	}

	/**
	 * Moves relative to trackIndex and opens that track; returns false without changing anything
	 * when the list is empty or the target is outside 0..size-1, so from index 4 of 5 a move of 1
	 * fails.
	 */
	public final boolean moveTrack(int move) {
		String path;
		if (playlist.size() > 0) {
			if (playlist.size() <= (trackIndex + move))
				return false;
			if ((trackIndex + move) < 0)
				return false;
			trackIndex += move;
			path = playlist.getString(this.trackIndex);
			openTrack(1, path, null);
			playlist.setSelectedIndex(trackIndex, true);
			return true;
		}
		return false;
	}

	public final void playerUpdate(final Player plr, final String event,
			final Object data) {
		if (this.switching)
			return;

		System.out.println(event);
		// lastMediaTime comes from run, which only records non-zero times while the player is
		// STARTED.
		if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
			savedPosition = this.lastMediaTime;
			System.out.println("REMEMBER:POS=" + savedPosition);
		} else if (event.equals(PlayerListener.STARTED)) {
			if (savedPosition != 0) {
				try {
					player.setMediaTime(savedPosition);
				} catch (Exception localException) {
				}
				savedPosition = 0;
			}
		} else if ((event == PlayerListener.END_OF_MEDIA & videoControl == null)) {
			System.out.println(playMode);
			if (playMode == 0) // 顺序
			{
				if (!moveTrack(1)) {
					// In order mode stops after the last track, pointing trackIndex at the first
					// without opening it.
					trackIndex = 0;
				}
			} else if (playMode == 1) // 单曲循环
			{
				try {
					plr.setMediaTime(0);
					controls.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (playMode == 2) // 列表循环
			{
				if (!moveTrack(1)) {
					trackIndex = 0;
					// With trackIndex at 0, a move of 0 reopens the first track, so the list
					// starts again.
					moveTrack(0);
				}
			} else if (playMode == 3) // 随机播放
			{
				if (playlist.size() > 0) {
					// Remainder of a random int by size, made non-negative, gives an index in
					// 0..size-1.
					trackIndex = Math.abs((new Random()).nextInt()
							% playlist.size());
					final String path = playlist.getString(trackIndex);
					openTrack(1, path, null);
				}
			}
		}
	}

	protected final void keyPressed(final int keyCode) {
		// The popup menu gets each key first and consumes it when it handles it.
		if (this.menuHelper.handleKey(keyCode, this.getGameAction(keyCode)))
			return;
		if (keyCode == '1') {
			if (this.videoControl != null) {
				controls.videoVisible = !controls.videoVisible;
				this.videoControl.setVisible(controls.videoVisible);
			}
		} else {
			int action;
			try {
				action = this.getGameAction(keyCode);
				// FIRE toggles pause and play.
				if (action == Canvas.FIRE) {
					// A null player throws here and the catch below ignores the press.
					if (this.player.getState() == Player.STARTED) {
						this.player.stop();
					} else {
						controls.play();
					}
				} else {
					// Other keys record the key and its game action and start the repeater thread;
					// keyReleased later acts on them.
					lastKeyCode = keyCode;
					gameAction = this.getGameAction(keyCode);
					holdTime = 0;
					Thread t = new Thread(this.keyRepeater);
					t.start();
				}
			} catch (final Exception localException) {
			}
		}
		this.repaint();
	}

	protected final void keyReleased(final int keyCode) {
		final MenuRenderer menu = this.menuHelper;
		this.getGameAction(keyCode);

		if (menu.isVisible()) {
			return;
		}

		if ((((lastKeyCode == '*') | (lastKeyCode == '7')) & (volumeControl != null))) {
			// Stores level + 1 in byte 0 of record 2, so 0 can mean nothing stored, as openMedia
			// expects.
			RmsStorage.writeByteAt(2, 0, (byte) (this.volumeControl.getLevel() + 1),
					true);
		} else {
			if (this.getGameAction(keyCode) == Canvas.LEFT) {
				if (this.holdTime < 500) {
					// A short LEFT goes to the previous track; at index 0 the move fails and size
					// - 1 from index 0 lands on the last track.
					if (!this.moveTrack(-1)) {
						moveTrack(this.playlist.size() - 1);
					}
				} else {
					try {
						player.setMediaTime(player.getMediaTime() - holdTime
								* 10 * 1000);
					} catch (final Exception localException) {
					}
				}
			} else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
				if (this.holdTime < 500) {
					// A short RIGHT goes to the next track; on the last one a move of -trackIndex
					// wraps to index 0.
					if (!this.moveTrack(1)) {
						moveTrack(-trackIndex);
					}
				} else {
					try {
						// A long hold seeks holdTime * 10 ms in microseconds, 800 giving
						// 8,000,000.
						player.setMediaTime(player.getMediaTime() + holdTime
								* 10 * 1000);
					} catch (final Exception localException) {
					}
				}
			}
		}
		lastKeyCode = 0;
		gameAction = 0;
	}

	public final void showText(final String text, final int ms) {
		// Lines are wrapped to the width less 4 pixels; the band height is one font height per
		// line.
		textLines = LayoutUtil.wrapText(text, fonts[0], this.getWidth() - 4, "");
		textHeight = textLines.size() * fonts[0].getHeight();

		// run counts this down in 50 ms ticks, so 800 ms hides the overlay after 16 ticks.
		textDuration = ms;
		textElapsed = 0;
		textVisible = true;

		this.repaint();
	}

	public static void fillAlphaRect(final Graphics g, final int x, final int y, final int w,
			final int h, final int color, final int alpha) {
		// Every pixel gets alpha in the top byte over the RGB colour; alpha 128 is about
		// half-transparent, and a zero width or height draws nothing.
		final int[] rgba = new int[w * h];
		for (int i = 0; i < rgba.length; i++) {
			rgba[i] = (alpha << 24) | (color & 0xFFFFFF);
		}
		g.drawRGB(rgba, 0, w, x, y, w, h, true);
	}

	public final void run() {
		// Runs for the life of the canvas. It counts down the text overlay by 50 ms per tick, and
		// records the last non-zero media time while the player is STARTED.
		while (true) {
			if (this.textVisible) {
				this.textElapsed += 50;
				if (this.textElapsed >= this.textDuration) {
					this.textVisible = false;
				}
			}
			this.repaint();
			long mt;
			try {
				if (this.player.getState() == Player.STARTED) {
					 mt=this.player.getMediaTime();
					 if(mt>0)
					 this.lastMediaTime = mt;
				}
			} catch (Exception localException1) {
			}
			try {
				// While a saved position is pending, start is retried each tick until the STARTED
				// event seeks and clears it.
				if (savedPosition != 0)
					player.start();
			} catch (Exception localException2) {
			}

			try {
				Thread.sleep(50);
			} catch (final Exception localException3) {
			}
		}
	}

	/**
	 * Every skin file is loaded from /skin/<dir>/; images that are missing stay null and paint
	 * skips or shades around them.
	 */
	public final void loadSkin(final String dir) {
		this.background = MainMenu.loadImage("/skin/" + dir + "/bgImage.PNG");
		this.volIcon = MainMenu.loadImage("/skin/" + dir + "/Vol.PNG");
		this.rateIcon = MainMenu.loadImage("/skin/" + dir + "/Rate.PNG");
		this.pitchIcon = MainMenu.loadImage("/skin/" + dir + "/Pitch.PNG");
		MainMenu.loadImage("/skin/" + dir + "/PitchBar.PNG");
		this.volBar = MainMenu.loadImage("/skin/" + dir + "/VolBar.PNG");
		MainMenu.loadImage("/skin/" + dir + "/RateBar.PNG");
		this.playBtn = MainMenu.loadImage("/skin/" + dir + "/PlayBtn.PNG");
		this.progressBar = MainMenu.loadImage("/skin/" + dir + "/processBar.PNG");
		this.progressBarLight = MainMenu.loadImage("/skin/" + dir
				+ "/processBar_Light.PNG");
		if (this.background != null) {
			// Scales the background to the canvas size, then darkens its top 16 rows with
			// alpha-128 black drawn into the image itself.
			if ((background.getHeight() != this.getHeight())
					| (background.getWidth() != this.getWidth())) {
				background = LayoutUtil.scaleImage(background, this.getWidth(),
						this.getHeight());
			}
			Graphics g = this.background.getGraphics();
			fillAlphaRect(g, 0, 0, this.getWidth(), 16, 0, 128);
		}

		sliceImage(MainMenu.loadImage("/skin/" + dir + "/BarLogo.PNG"), 4);
		sliceImage(MainMenu.loadImage("/skin/" + dir + "/conts.PNG"), 6);

		try {
			final InputStream is = this.getClass().getResourceAsStream(
					"/skin/" + dir + "/d1.txt");
			// The first two bytes of d1.txt are skipped, and the rest is read to its end before
			// decoding.
			is.skip(2);
			final ByteArrayOutputStream all = new ByteArrayOutputStream();
			final byte[] data = new byte[1024];
			for (int n; (n = is.read(data)) > 0;)
				all.write(data, 0, n);
			is.close();
			// The remaining bytes are decoded as UTF-16 little-endian text.
			final String text = TextCodec.decodeUtf16Le(all.toByteArray());

			String line_text;
			int line_ptr_start = 0;
			int line_ptr_end;

			System.out.println("SkinLoad++++");

			// each line ends with "\r\n"; the "\r" is cut off
			while ((line_ptr_end = text.indexOf("\n", line_ptr_start + 1) - 1) >= 0) {
				line_text = text.substring(line_ptr_start, line_ptr_end);

				// Empty lines and lines starting with ';' are skipped; the substring offsets drop
				// the key and one separator character.
				if (line_text.length() > 0) {
					if (!line_text.startsWith(";")) {
						if (line_text.startsWith("Name"))
							this.skinInfo[0] = line_text.substring(5);
						else if (line_text.startsWith("Author"))
							this.skinInfo[1] = line_text.substring(7);
						else if (line_text.startsWith("Info"))
							this.skinInfo[2] = line_text.substring(5);
						else if (line_text.startsWith("Contact"))
							this.skinInfo[3] = line_text.substring(8);
						else if (line_text.startsWith("VideoBox")) {
							// Applies the box to a current video control at once; openMedia
							// applies it again for later tracks.
							this.videoBox = parseBox(line_text.substring(9), 4);
							this.layoutVideo();
						} else if (line_text.startsWith("TitleBox")) {
							this.titleBox = parseBox(line_text.substring(9), 9);
						} else if (line_text.startsWith("TimeBox")) {
							this.timeBox = parseBox(line_text.substring(8), 9);
						}
					}
				}
				// Steps past "\r\n" to the start of the next line.
				if ((line_ptr_start = line_ptr_end + 2) <= 0)
					break;
			}
			System.out.println("SkinLoad++++");
		} catch (Exception localException6) {
			System.out.println("ERROR! @LOADING SKIN");
			localException6.printStackTrace();
		}
	}

	/**
	 * Fits the source aspect ratio inside videoBox from its top-left corner; a 176x144 box with
	 * 320x240 video keeps width 176 and shrinks height to 132.
	 */
	private void layoutVideo() {
		if (this.videoControl != null) {
			int width, height, x, y;

			width = videoBox[2];
			height = videoBox[3];
			x = videoBox[0];
			y = videoBox[1];

			float wh = (float) width / height;
			float vwh = (float) videoControl.getSourceWidth() / videoControl
					.getSourceHeight();
			System.out.println("VideoSize wh:" + wh + " and " + vwh);
			if (wh > vwh) {
				width = (int) ((float) width / wh * vwh);
			} else if (wh < vwh) {
				height = (int) ((float) height * wh / vwh);
			}

			try {
				this.videoControl.setDisplayLocation(x, y);
				this.videoControl.setDisplaySize(width, height);
			} catch (Exception localException) {

			}
		}
	}

	/**
	 * Reads up to itemCount comma-separated ints; a token may start with H (half width), V (half
	 * height), R (width) or B (height) followed by a signed offset, so on a 240-wide screen "R-20"
	 * gives 220. Items not present stay 0.
	 */
	private int[] parseBox(final String spec, final int itemCount) {
		final int[] c = new int[itemCount];
		String i;
		int a;
		int del = 0;
		int last = 0;
		int item = 0;

		do {
			a = 0;
			// Searching from last + 1 makes each token at least one character long.
			del = spec.indexOf(",", last + 1);
			if (del == -1) {
				del = spec.length();
			}
			i = spec.substring(last, del);
			if (i.startsWith("H")) {
				a = this.getWidth() / 2;
			} else if (i.startsWith("V")) {
				a = this.getHeight() / 2;
			} else if (i.startsWith("R")) {
				a = this.getWidth();
			} else if (i.startsWith("B")) {
				a = this.getHeight();
			}
			// A non-zero base means a prefix letter was found and is dropped before parsing the
			// offset.
			if (a != 0) {
				i = i.substring(1);
			}
			a += Integer.parseInt(i);

			c[item] = a;

			item += 1;

			last = del + 1;
		} while ((item < itemCount) & (last > -1) & (last < spec.length()));

		return c;
	}

	public final void playPath(final String s) {
		openTrack(1, s, null);
	}

	/**
	 * "res:" paths are read from the application's resources with a MIME type chosen by extension,
	 * defaulting to MIDI; other paths go to Manager as locators. Any creation failure is shown as
	 * overlay text and returns false.
	 */
	public final boolean openMedia(final String path) {
		Player np = null;
		InputStream fin = null;

		String mime = "audio/midi";
		String tmp;

		try {
			if (path.startsWith("res:")) {
				this.showText("读入资源文件", 800);
				fin = this.getClass().getResourceAsStream(path.substring(4));

				tmp = path.toLowerCase();
				if (tmp.endsWith(".wav")) {
					mime = "audio/x-wav";
				} else if (tmp.endsWith(".3gp")) {
					mime = "video/3gpp";
				} else if (tmp.endsWith(".png")) {
					mime = "image/x-png";
				}
				else if (tmp.endsWith(".mp3")) {
					mime = "audio/mpeg";
				}
				np = Manager.createPlayer(fin, mime);
			} else {
				this.showText("打开文件", 800);
				np = Manager.createPlayer(path);
			}
		} catch (IOException e1) {
			this.showText("程序:IO异常\n" + e1.getMessage(), 800);
		} catch (MediaException e2) {
			this.showText("程序:媒体异常\n" + e2.getMessage(), 800);
		} catch (Exception e3) {
			this.showText("程序:其他异常\n" + e3.getMessage(), 800);
		}
		if (np == null) {
			return false;
		} else {
			// The new player is installed before realize so events and painting during the swap
			// see switching set.
			this.switching = true;

			System.out.println("Temp Player ---OK");
			Player op;

			System.out.println("Start Exchange");
			op = this.player;
			this.player = np;

			System.out.println("Start Exchange ---OK");
			try {
				this.player.realize();
				System.out.println("realize ---OK");

				// The old player is released only after the new one has realized. If realize
				// throws, the catch below makes it the current player again.
				if (op != null) {
					try {
						op.removePlayerListener(this);
						System.out.println("Remove Play Listener");

						op.stop();
						System.out.println("Stoped");

						op.deallocate();
						op.close();
						System.out.println("Closed");

					} catch (Exception e4) {
						System.out.println("Error! While stoping player.now");
						e4.printStackTrace();
					}
					op = null;
				}
				this.player.prefetch();
				System.out.println("prefetch ---OK");

				// pick up the controls of the new player
				rateControl = null;
				volumeControl = null;
				pitchControl = null;
				videoControl = null;
				controls.videoVisible = false;
				try {
					rateControl = (RateControl) this.player
							.getControl("RateControl");
					controls.normalRate = rateControl.getRate();
					controls.maxRate = rateControl.getMaxRate();
					controls.minRate = rateControl.getMinRate();
					controls.rate = controls.normalRate;
				} catch (Exception e) {
				}
				try {
					volumeControl = (VolumeControl) this.player
							.getControl("VolumeControl");
					try {
						// stored volume is level + 1, 0 means none stored
						int level = RmsStorage.readByteAt(2, 0, (byte) 81);
						if (level == 0) {
							level = 81;
						}
						level--;
						controls.setVolume(level);
						controls.volume = volumeControl.getLevel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
				try {
					pitchControl = (PitchControl) this.player
							.getControl("PitchControl");
					controls.normalPitch = pitchControl.getPitch();
					controls.maxPitch = pitchControl.getMaxPitch();
					controls.minPitch = pitchControl.getMinPitch();
					controls.pitch = controls.normalPitch;
				} catch (Exception e) {
				}
				try {
					videoControl = (VideoControl) this.player
							.getControl("VideoControl");
					// Video is drawn directly on the main menu's player screen and fitted to
					// videoBox.
					videoControl.initDisplayMode(
							VideoControl.USE_DIRECT_VIDEO,
							mainMenu.playerScreen);
					layoutVideo();
					videoControl.setVisible(true);
					// The '1' key toggles the video's visibility.
					controls.videoVisible = true;
				} catch (Exception e) {
				}
				System.out.println("Controls ---OK");
				try {
					this.player.setMediaTime(0);
				} catch (Exception e) {
				}
				controls.play();
				System.out.println("StartPlay ---OK");

				// The listener is attached only after play starts, once switching is about to
				// clear.
				this.player.addPlayerListener(this);
				System.out.println("Listener ---OK");

				title = "";
				try {
					MetaDataControl metaControl = (MetaDataControl) player
							.getControl("MetaDataControl");
					title = metaControl.getKeyValue("title");
				} catch (Exception e) {
				}
				if (title == null) {
					title = path.substring(path.lastIndexOf('/') + 1);
				}
				if (title.length() == 0) {
					title = path.substring(path.lastIndexOf('/') + 1);
				}

			} catch (Exception ex) {
				System.out.println("Error! While open player.now");
				ex.printStackTrace();
				this.showText("装载音乐错误\n" + ex.getMessage(), 800);
				// The failed player is closed; an old player not yet released stays current.
				np.close();
				this.player = op;
				this.switching = false;
				return false;
			}
			System.out.println("End Of Loading2");
			this.switching = false;
			return true;
		}
	}

	/**
	 * The key argument is not passed on; FileLoader gets the mode and path.
	 */
	public final void openTrack(final int mode, final String UI, final String key) {
		FileLoader loader = new FileLoader(this);
		loader.start(mode, UI, null);
	}

	/**
	 * Builds opaque masks for successive 14-pixel strips, filling entries 0..n_stat-2; the last
	 * entry, and all entries when img is null, stay null.
	 */
	private static boolean[][] sliceImage(final Image img, final int n_stat) {
		final boolean[][] r = new boolean[n_stat][];
		int sx, i;
		if (img != null) {
			sx = 14;
			for (i = 0; i < (n_stat - 1); i++) {
				r[i] = LayoutUtil.getOpaqueMask(img, i * sx, sx);
			}
		}
		return r;
	}

	// media time is given in microseconds
	private static String formatTime(long ms) {
		String r = "";
		int s = (int) (ms / 1000) / 1000;
		int m = s / 60;
		if (m >= 10) {
			r += m + ":";
		} else if (m > 0) {
			r += "0" + m + ":";
		} else {
			r += "00:";
		}
		if (s >= 60) {
			s = s % 60;
		}
		if (s >= 10) {
			r += s;
		} else if (s > 0) {
			r += "0" + s;
		} else {
			r += "00";
		}
		return r;
	}

	public final void handleMenu(final String menu) {
		System.out.println("CanvasMenu Listener@" + menu);
		if (menu.equals("System.Right")) {
			this.mainMenu.midlet.display.setCurrent(this.mainMenu);
		} else if (menu.equals("System.Hide")) {
			if (this.videoControl != null) {
				this.videoControl.setVisible(false);
			}
		} else if (menu.equals("System.Show")) {
			if (this.videoControl != null) {
				this.videoControl.setVisible(true);
			}
		} else if (menu == "MODE") {
			this.playMode++;
			if (this.playMode > 3) {
				this.playMode = 0;
			}
		} else if (menu.startsWith("MODE=")) {
			// Moves the selected mark in the mode submenu to the new mode and stores it in byte 1
			// of record 2.
			this.menuHelper.menuItems[0].children[this.playMode].selected = false;
			this.playMode = Integer.parseInt(menu.substring(5));
			RmsStorage.writeByteAt(2, 1, (byte) this.playMode, true);
			this.menuHelper.menuItems[0].children[this.playMode].selected = true;
		} else if (menu.startsWith("OTHER=")) {
			int k;
			k = Integer.parseInt(menu.substring(6));
			// Option 0 opens the equalizer screen when it could be created.
			if (k == 0) {
				this.mainMenu.openEqualizer("fxman");
				if (this.mainMenu.equalizer != null) {
					this.mainMenu.equalizer.showScreen();
				}
			}
		} else if (menu == "PLAYING") {
			try {
				// Shows the playlist with the current track selected.
				this.playlist.setSelectedIndex(this.trackIndex, true);
			} catch (Exception e) {
			}
			this.mainMenu.display.setCurrent(this.playlist);
		}
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (d.equals(this.playlist)) {
			if (c.equals(backCommand)) {
				this.mainMenu.display.setCurrent(this);
			} else if (c.equals(List.SELECT_COMMAND)) {
				this.trackIndex = 0;
				this.moveTrack(this.playlist.getSelectedIndex());
			}
		}
	}

	/**
	 * Appends a path with no image; the track is not opened until selected or reached.
	 */
	public final void addTrack(final String path) {
		this.playlist.append(path, null);
	}

}
