/*
 * Shows a full-screen canvas with two pages, an equalizer and a reverb, that edit the global AMMS
 * audio-effect controls. showScreen remembers the current screen so that the back keys can return
 * to it. The first press of the start key runs the thread in its probing role: it fetches both
 * controls, builds the row labels and moves state from 0 through 1 to 3, or to 2 on failure. In
 * state 3, left and right on an equalizer slider start the same run method again; it keeps
 * stepping the value until keyReleased clears pendingDelta. paint, keyPressed and reloadBackground
 * share mode, selectedRow and scrollOffset.
 */
package zalvaza.MPlayer;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.amms.control.audioeffect.ReverbControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.LayoutUtil;

public final class AudioEffectScreen extends Canvas implements Runnable {
	private Display display;
	private Displayable previousScreen;
	private MainMenu menu;
	/**
	 * Selects the page: 0 is the equalizer and 1 is the reverb; the star and pound keys wrap it
	 * over modeNames.length.
	 */
	private int mode = 0;
	private static String[] modeNames = { "EQ[Equalizer]",
			"回音[Reverb]" };

	private static String hintText = LangLoader.getString(20);
	private static String[] reverbLabels = LangLoader.splitCsv(LangLoader
			.getString(212), 4);
	/**
	 * Kept per screen, like the controls it probes, so a screen built later loads them again.
	 */
	private int state = 0; // 0=hello 1=loading 2=error 3=OK
	private static Image lrImage;
	private static Image switchImage;

	private Image background = null;

	private EqualizerControl equalizer = null;
	private ReverbControl reverb = null;
	static {
		lrImage = MainMenu.loadImage("/FM_LR.PNG");
		switchImage = MainMenu.loadImage("/fm/switch.PNG");
	}

	private static String[] eqLabels;

	private static String[] reverbPresets = null;
	private boolean reverbEnabled = false;
	private int reverbPresetIndex = 0;

	private static int maxBandLevel;
	private static int minBandLevel;

	private boolean eqEnabled = false;
	private int selectedRow = 0;
	private int scrollOffset = 0;

	private String[] eqPresets = null;
	private int eqPresetIndex;

	/**
	 * Each row holds a label line and a 15 px control strip, so it gets two font heights plus 8
	 * px.
	 */
	private static int rowHeight = (LayoutUtil.fonts[1].getHeight()) * 2 + 8;
	private static int visibleHeight = 400;// screen
	private static int visibleRows = 2;

	public AudioEffectScreen(String title, MainMenu menu) {
		this.menu = menu;
		this.display = this.menu.display;
		this.setFullScreenMode(true);
		this.setTitle(title);
		// These are static, so the screen built last sets the height for all screens; for example,
		// a height of 320, font heights of 16 and a rowHeight of 48 give 242 px and 5 visible
		// rows.
		visibleHeight = this.getHeight() - 30
				- 3 * LayoutUtil.fonts[0].getHeight();
		visibleRows = visibleHeight / rowHeight;
	}

	public final void run() {
		// The first call probes the controls; any later call in state 3 is a slider-repeat thread
		// started by keyPressed.
		if (state == 0) {
			try {
				state = 1;
				this.repaint();
				try {
					this.reverb = (ReverbControl) GlobalManager
							.getControl("javax.microedition.amms.control.audioeffect.ReverbControl");
					this.reverbPresets = this.reverb
							.getPresetNames();
					// An unmatched current preset maps to index 0, so paint always has an index
					// into the list.
					this.reverbPresetIndex = indexOfIgnoreCase(
							this.reverbPresets,
							this.reverb.getPreset());
					this.reverbEnabled = true;
					this.reverb
							.setEnabled(this.reverbEnabled);
					// Probing the reverb time decides how many rows the reverb page has.
					try {
						this.reverb.getReverbTime();
					} catch (Exception e) {
						// if not supported, hide time
						String[] newlabels = new String[2];
						// Keeping only the first two labels limits both painting and the DOWN key
						// to rows 0 and 1; because the array is static, later screens see the
						// shortened list too.
						System.arraycopy(reverbLabels, 0, newlabels, 0, 2);
						reverbLabels = newlabels;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Half-probed reverb shows as unsupported.
					this.reverb = null;
				}
				try {
					this.equalizer = (EqualizerControl) GlobalManager
							.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
					maxBandLevel = this.equalizer.getMaxBandLevel();
					minBandLevel = this.equalizer.getMinBandLevel();
					eqEnabled = true;
					equalizer.setEnabled(eqEnabled);

					this.eqPresets = this.equalizer
							.getPresetNames();
					this.eqPresetIndex = indexOfIgnoreCase(this.eqPresets,
							this.equalizer.getPreset());

					// Appends one "#n@freq" label per band to the three labels of string 211; for
					// example, two bands give five entries: preset, treble, bass, #1 and #2, which
					// match rows 0 to 4.
					String tmpEqLabels = LangLoader.getString(211);
					for (int i = 1; i <= this.equalizer
							.getNumberOfBands(); i++)
						tmpEqLabels += ",#" + i + "@"
								+ this.equalizer.getCenterFreq(i - 1) + "mHz";
					eqLabels = LangLoader.splitCsv(tmpEqLabels, 3
							+ this.equalizer.getNumberOfBands());
				} catch (Exception e) {
					// Half-probed equalizer shows as unsupported.
					this.equalizer = null;
				}
				// This state is reached even when both controls are null; paint then shows the
				// unsupported text for each page.
				state = 3;
				this.reloadBackground();
				this.repaint();
				return;
			} catch (Exception e) {
				// Only failures outside the two inner probes reach this point.
				state = 2;
				this.repaint();
				return;
			}
		}
		if (state != 3) {
			return;
		}
		// Only the equalizer page has repeating sliders, and row 0 is the preset selector.
		if (mode == 0) {
			if (selectedRow <= 0)
				return;
			// keep adjusting while the key is held down
			do {
				// The step of the last press; keyReleased sets pendingDelta to 0, which ends the
				// loop, so a short tap still steps once in its direction.
				int delta = this.sliderStep;
				int setTo = 0;
				int old = 0;
				if (selectedRow == 1)
					old = equalizer.getTreble();
				else if (selectedRow == 2)
					old = equalizer.getBass();
				else
					old = equalizer.getBandLevel(selectedRow - 3);
				// Band rows move by 100 per tick in the direction of delta and are clamped to the
				// band range reported by the control.
				if (selectedRow > 2) {
					if (delta > 0)
						old += 100;
					else
						old -= 100;
					if (old > maxBandLevel)
						setTo = maxBandLevel;
					else if (old < minBandLevel)
						setTo = minBandLevel;
					else
						setTo = old;
				} else {
					// Treble and bass move by delta (±5) and are clamped to 0..100; for example,
					// 98 + 5 gives 103, which is stored as 100.
					old += delta;
					if (old > 100)
						setTo = 100;
					else if (old < 0)
						setTo = 0;
					else
						setTo = old;
				}
				if (selectedRow == 1)
					equalizer.setTreble(setTo);
				else if (selectedRow == 2)
					equalizer.setBass(setTo);
				else
					equalizer.setBandLevel(setTo, selectedRow - 3);
				this.repaint();
				try {
					// While the key is held, the value steps about ten times per second.
					Thread.sleep(100);
				} catch (Exception e) {
				}
			} while (this.pendingDelta != 0);
		}
	}

	/**
	 * paste a boolean switch row (height:15px)
	 * @param g drawing graphics
	 * @param t row Y-Axis
	 */
	private void drawToggleRow(Graphics g, int t) {
		// Saves the colour so that callers keep their drawing colour after the strip is drawn.
		int prevColor = g.getColor();
		g.setColor(0x101010);
		g.fillRect(1, t, this.getWidth() - 2, 15);
		g.setColor(0x303030);
		g.drawLine(1, t, this.getWidth() - 2, t);
		// The two 10×15 end caps come from row 20 of the switch sheet and are drawn at the left
		// and right edges.
		g.drawRegion(switchImage, 0, 20, 10, 15, 0, 1, t, Graphics.TOP
				| Graphics.LEFT);
		g.drawRegion(switchImage, 11, 20, 10, 15, 0, this.getWidth() - 2, t,
				Graphics.TOP | Graphics.RIGHT);
		g.setColor(prevColor);
	}

	/**
	 * Draw track where thumb is allowed to locate
	 * @param g drawing Graphics
	 * @param t row Y-Axis
	 */
	private void drawTrack(Graphics g, int t) {
		// Tiles a 1 px column from the sheet across the width, leaving a 1 px margin on each side.
		for (int i = 1; i <= this.getWidth() - 2; i++) {
			g.drawRegion(switchImage, 22, 20, 1, 15, 0, i, t, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Draw the slider thumb
	 * @param g drawing Graphics
	 * @param x thumb left edge
	 * @param t row Y-Axis
	 */
	private static void drawThumb(Graphics g, int x, int t) {
		g.drawRegion(switchImage, 25, 20, 15, 15, 0, x, t, Graphics.TOP
				| Graphics.LEFT);
	}
	
	protected final void paint(Graphics g) {
		int itor;
		g.setColor(0);
		// The whole screen is cleared first, because every state redraws from scratch.
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0xffffff);
		g.setFont(LayoutUtil.fonts[0]);
		if (state == 0) {
			g.drawString(LangLoader.getString(206), 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString("GO!", 0, this.getHeight(), Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawString(this.menu.backCommand.getLabel(),  //BACK
					this.getWidth(), this.getHeight(), Graphics.BOTTOM
							| Graphics.RIGHT);
			return;
		} else if (state == 1) {
			// loading
			g.drawString(LangLoader.getString(207), 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString(this.menu.backCommand.getLabel(),   //BACK
					this.getWidth(), this.getHeight(), Graphics.BOTTOM
							| Graphics.RIGHT);
			return;
		} else if (state == 2) {
			// error
			g.drawString(LangLoader.getString(208), 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString(this.menu.backCommand.getLabel(),  
					this.getWidth(), this.getHeight(), Graphics.BOTTOM
							| Graphics.RIGHT);
			return;
		}

		// rest is state==3

		if (this.background != null) {
			g.drawImage(background, this.getWidth(), this.getHeight(),
					Graphics.BOTTOM | Graphics.RIGHT);
			PlayerCanvas.fillAlphaRect(g, this.getWidth()
					- this.background.getWidth(), this.getHeight()
					- this.background.getHeight(), this.background.getWidth(),
					this.background.getHeight(), 0, 100);
		}

		// Title
		g.setColor(0x333333);
		g.fillRect(0, 0, this.getWidth(), LayoutUtil.fonts[0].getHeight());
		g.setColor(0xffffff);
		g
				.drawString(modeNames[mode] + ' ' + (mode + 1)
						+ '/' + modeNames.length, this.getWidth() / 2,
						0, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(lrImage, 13, 0, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(lrImage, this.getWidth() - 13, 0, Graphics.TOP
				| Graphics.LEFT);
		// back hint
		g.drawString(this.menu.backCommand.getLabel(),
				this.getWidth(), this.getHeight(), Graphics.BOTTOM
						| Graphics.RIGHT);

		g.setFont(LayoutUtil.fonts[1]);
		// Highlights the selected row at its on-screen position, which is its index minus
		// scrollOffset.
		PlayerCanvas.fillAlphaRect(g, 0,
				(selectedRow - this.scrollOffset) * rowHeight + 30, this
						.getWidth(), rowHeight, 0xffffff, 80);

		if (mode == 0) {
			if (this.equalizer == null) {
				//unsupported
				g.drawString(LangLoader.getString(209), 0, 40, Graphics.TOP
						| Graphics.LEFT);
				return;
			}
			for (itor = this.scrollOffset; itor < eqLabels.length; itor++) {
				// Rows start 30 px below the top, and drawing stops once a row would start at or
				// below visibleHeight.
				int t = (itor - this.scrollOffset) * rowHeight + 30;
				if (t >= visibleHeight)
					break;

				g.setFont(LayoutUtil.fonts[0]);
				g.drawString(eqLabels[itor], 0, t, Graphics.TOP | Graphics.LEFT);
				// The control strip sits one label line below the row top.
				t += LayoutUtil.fonts[0].getHeight();
				g.setFont(LayoutUtil.fonts[1]);
				if (itor == 0) {
					drawToggleRow(g, t);
					try {
						g.drawString(eqPresets[this.eqPresetIndex], this
								.getWidth() / 2, t, Graphics.TOP
								| Graphics.HCENTER);
					} catch (Exception e) {
					}
				} else {
					drawTrack(g, t + 1);
					int val = 0;
					int thumbX = 0;
					try {
						if (itor == 1) {
							val = this.equalizer.getTreble();
							// The thumb is 15 px wide, so 0..100 maps to 0..width-15; for example,
							// at a width of 240 a value of 50 gives 50*225/100 = 112.
							thumbX = val * (this.getWidth() - 15) / 100;
						} else if (itor == 2) {
							val = this.equalizer.getBass();
							thumbX = val * (this.getWidth() - 15) / 100;
						} else {
							val = this.equalizer.getBandLevel(itor - 3);
							// A band level maps linearly from its min..max; for example, with a
							// range of -1500..1500, 0 gives 1500*225/3000 = 112.
							thumbX = (val - minBandLevel)
									* (this.getWidth() - 15)
									/ (maxBandLevel - minBandLevel);
						}
					} catch (Exception e) {
					}
					// The value is anchored by its bottom at t, so it sits on the label line to
					// the right.
					g.drawString('=' + String.valueOf(val), this.getWidth(),
							t, Graphics.BOTTOM | Graphics.RIGHT);
					drawThumb(g, thumbX, t);
				}
			}
			// hint
			g.setFont(LayoutUtil.fonts[0]);
			// The icon's source x switches between 20 and 0 to show the on and off state of the
			// current effect.
			g.drawRegion(switchImage, eqEnabled ? 20 : 0, 0, 20, 20, 0, 0, this
					.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(hintText, 20, this.getHeight(), Graphics.BOTTOM
					| Graphics.LEFT);
		} else if (mode == 1) {
			if (this.reverb == null) {
				//unsupported
				g.drawString(LangLoader.getString(209), 0, 40, Graphics.TOP
						| Graphics.LEFT);
				return;
			}
			for (itor = this.scrollOffset; itor < reverbLabels.length; itor++) {
				int t = (itor - this.scrollOffset) * rowHeight + 30;
				if (t >= visibleHeight)
					break;

				g.setFont(LayoutUtil.fonts[0]);
				g.drawString(reverbLabels[itor], 0, t, Graphics.TOP
						| Graphics.LEFT);
				t += LayoutUtil.fonts[0].getHeight();
				g.setFont(LayoutUtil.fonts[1]);
				if (itor == 0) {
					drawToggleRow(g, t);
					g.drawString(this.reverbPresets[this.reverbPresetIndex],
							this.getWidth() / 2, t, Graphics.TOP
									| Graphics.HCENTER);
				} else if (itor == 1) {
					g.setFont(LayoutUtil.fonts[0]);
					g.setColor(0xffff00);
					g.drawString(LangLoader.getString(210), 0, t, Graphics.TOP
							| Graphics.LEFT);
					g.setFont(LayoutUtil.fonts[1]);
					g.setColor(0xffffff);
				} else if (itor == 2) {
					drawTrack(g, t + 1);
					try {
						g.drawString(this.reverb.getReverbLevel() + " db/100",
								this.getWidth(), t, Graphics.BOTTOM
										| Graphics.RIGHT);
						// A reverb level of -10000..0 maps onto the track; for example, -5000
						// gives 225*5000/10000 = 112 at a width of 240.
						int thumbX = (this.getWidth() - 15)
								* (10000 + this.reverb.getReverbLevel()) / 10000;
						drawThumb(g, thumbX, t);
					} catch (Exception e) {
					}
				} else if (itor == 3) {
					drawTrack(g, t + 1);
					try {
						g.drawString(this.reverb.getReverbTime() + " ms",
								this.getWidth(), t, Graphics.BOTTOM
										| Graphics.RIGHT);
						// A reverb time of 0..5000 ms maps onto the same track width.
						int thumbX = (this.getWidth() - 15)
								* this.reverb.getReverbTime() / 5000;
						drawThumb(g, thumbX, t);
					} catch (Exception e) {
						g.drawString(e.getMessage(), this.getWidth(), t,
								Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
			}
			// hint
			g.setFont(LayoutUtil.fonts[0]);
			g.drawRegion(switchImage, reverbEnabled ? 20 : 0, 0, 20, 20, 0, 0,
					this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(hintText, 20, this.getHeight(), Graphics.BOTTOM
					| Graphics.LEFT);
		}
	}

	public final void showScreen() {
		// Stores the previous screen, which the back keys restore.
		this.previousScreen = this.display.getCurrent();
		this.display.setCurrent(this);
	}

	/**
	 * Written by the event thread and read by the slider-repeat thread, so it is volatile.
	 */
	private volatile int pendingDelta = 0;
	/**
	 * The step of the most recent left or right press; unlike pendingDelta, it is not cleared on
	 * release.
	 */
	private int sliderStep = 0;

	protected final void keyReleased(int keyCode) {
		this.pendingDelta = 0;
	}

	protected final void keyPressed(int keyCode) {
		// These codes either start probing in state 0 or toggle the current effect in state 3.
		if (keyCode == -6 || keyCode == 21 || keyCode == -21) {
			// start, or enable/disable
			if (state == 0) {
				(new Thread(this)).start();
				return;
			}
			if (state == 3) {
				// An unsupported effect has nothing to switch.
				if (mode == 0 && this.equalizer != null) {
					eqEnabled = !eqEnabled;
					this.equalizer.setEnabled(eqEnabled);
					this.repaint();
				} else if (mode == 1 && this.reverb != null) {
					reverbEnabled = !reverbEnabled;
					this.reverb.setEnabled(reverbEnabled);
					this.repaint();
				}
			}

		} else if (keyCode == -7 || keyCode == 22 || keyCode == -22) {
			// back
			this.display.setCurrent(this.previousScreen);
		}

		// Before loading has finished, only the start and back keys do anything.
		if (state != 3)
			return;

		if (keyCode == Canvas.KEY_STAR) {
			// mode prev
			mode--;
			if (mode < 0)
				mode = modeNames.length - 1;
			// Switching page also resets the selection and scroll, so a row index from one page is
			// never used on the other.
			reloadBackground();
			this.repaint();
		} else if (keyCode == Canvas.KEY_POUND) {
			// mode next
			mode++;
			if (mode >= modeNames.length)
				mode = 0;
			reloadBackground();
			this.repaint();
		} else if (mode == 0) {
			try {
				if (this.getGameAction(keyCode) == Canvas.LEFT) {
					// decrease
					if (selectedRow == 0) {
						if (eqPresetIndex > 0)
							eqPresetIndex--;
						this.applyEqPreset();
					} else {
						// Each press starts a new thread that runs the state-3 repeat loop in run.
						this.pendingDelta = this.sliderStep = -5;
						(new Thread(this)).start();
					}
				} else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
					// increase
					if (selectedRow == 0) {
						if (eqPresetIndex < eqPresets.length - 1)
							eqPresetIndex++;
						this.applyEqPreset();
					} else {
						this.pendingDelta = this.sliderStep = 5;
						(new Thread(this)).start();
					}
				} else if (getGameAction(keyCode) == Canvas.UP) {
					// up
					if (selectedRow > 0)
						selectedRow--;
				} else if (getGameAction(keyCode) == Canvas.DOWN) {
					// down
					if (selectedRow < eqLabels.length - 1)
						selectedRow++;
				}
				this.repaint();
			} catch (Exception e) {
				// unsupported :P
			}
		} else if (mode == 1) {
			try {
				if (this.getGameAction(keyCode) == Canvas.LEFT) {
					// decrease
					if (selectedRow == 0) {
						if (reverbPresetIndex > 0)
							reverbPresetIndex--;
						this.applyReverbPreset();
					} else if (selectedRow == 2) {
						// The level steps down by 500 only while it is above -10000; for example,
						// -9500 steps to -10000 and stops there.
						int data = this.reverb.getReverbLevel();
						if (data > -10000)
							this.reverb.setReverbLevel(data - 500);
					} else if (selectedRow == 3) {
						// Time steps of 500 ms are clamped to 0..5000, the same range that paint
						// maps.
						int data = this.reverb.getReverbTime();
						data -= 500;
						if (data < 0)
							data = 0;
						this.reverb.setReverbTime(data);
					}
				} else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
					// increase
					if (selectedRow == 0) {
						if (reverbPresetIndex < reverbPresets.length - 1)
							reverbPresetIndex++;
						this.applyReverbPreset();
					} else if (selectedRow == 2) {
						int data = this.reverb.getReverbLevel();
						// Stepping up is allowed only at -500 or below, so the level never rises
						// above 0.
						if (data <= -500)
							this.reverb.setReverbLevel(data + 500);
					} else if (selectedRow == 3) {
						int data = this.reverb.getReverbTime();
						data += 500;
						if (data > 5000)
							data = 5000;
						this.reverb.setReverbTime(data);
					}
				} else if (getGameAction(keyCode) == Canvas.UP) {
					// up
					if (selectedRow > 0)
						selectedRow--;
				} else if (getGameAction(keyCode) == Canvas.DOWN) {
					// down
					if (selectedRow < reverbLabels.length - 1)
						selectedRow++;
				}
				this.repaint();
			} catch (Exception e) {
				// unsupported :P
			}
		}

		// keep the selected row visible
		if (this.getGameAction(keyCode) == Canvas.UP
				|| this.getGameAction(keyCode) == Canvas.DOWN) {
			// Scrolls just enough to bring the selected row back into the visible rows 0 to
			// visibleRows-1 below the offset.
			if (selectedRow < this.scrollOffset) {
				// Scrolls just enough to keep the selection in view; for example, with 2 visible
				// rows, an offset of 0 and row 2 selected, delta is 2, so the offset becomes 1.
				this.scrollOffset = selectedRow;
			} else {
				int delta = selectedRow - this.scrollOffset;
				if (delta >= visibleRows) {
					this.scrollOffset += delta - visibleRows + 1;
				}
			}
			this.repaint();
		}
	}

	private void applyEqPreset() {
		// A missing control skips the preset change but still repaints.
		if (this.equalizer != null)
			this.equalizer
					.setPreset(this.eqPresets[this.eqPresetIndex]);
		this.repaint();
	}

	private void applyReverbPreset() {
		if (this.reverb != null)
			this.reverb
					.setPreset(this.reverbPresets[this.reverbPresetIndex]);
		this.repaint();
	}

	private void reloadBackground() {
		// Loads the image for the current page (bg0 or bg1) and returns to the top row.
		this.background = MainMenu.loadImage("/fm/bg" + this.mode + ".png");
		this.selectedRow = 0;
		this.scrollOffset = 0;
	}

	private static int indexOfIgnoreCase(String[] list, String value) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equalsIgnoreCase(value))
				return i;
		}
		// A missing name maps to the first entry instead of -1, so callers can index with the
		// result directly.
		return 0;
	}
}
