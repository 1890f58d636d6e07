/*
 * Draws and drives a two-level pop-up menu for a PlayerCanvas. menuItems is the top level, and
 * openIndex names the top item whose children form the open submenu, or -1 when none is open.
 * handleKey turns keys into state changes. moveCursor then updates the selected and first-visible
 * index for one level and renders that level into an off-screen Image. paint only draws those
 * cached images. Screen size, font and row count are static and shared, set through setScreen;
 * drawing a highlighted row needs the font set first. Chosen commands and show/hide changes go to
 * the listener's handleMenu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zalvaza.MPlayer.PlayerCanvas;

final public class MenuRenderer {
	private static int screenWidth = 240, screenHeight = 320;
	private static Font font = null;

	private static int enabledColor = 0x102b45, disabledColor = 0x487c9b, backgroundColor = 0xa3c7eb,
			highlightColor = 0x6ca6dd, borderColor = 0x63a0dc, shadowColor = 0x235c96;

	public static void setScreen(int _width, int _height, Font _font) {
		screenWidth = _width;
		// The usable height leaves out one font line: 320 with a 20-pixel font gives 300, and
		// menus are anchored to that bottom edge.
		screenHeight = _height - _font.getHeight();
		font = _font;
		// Rows fit in half the full height: 320 / 2 / (20 + 2) gives 7.
		maxVisible = _height / 2 / (_font.getHeight() + 2);
	}

	private boolean visible = false;
	public MenuItem[] menuItems = null;
	private PlayerCanvas listener = null;
	private Image menuImages[] = new Image[2];

	/**
	 * Index 0 is the top level and index 1 the submenu, in both arrays.
	 */
	private int selectedIndices[] = new int[2];
	private int firstVisibleIndices[] = new int[2];
	private int openIndex = -1;
	private static int maxVisible = 5;

	private Image renderMenu(final MenuItem parent) {

		MenuItem[] items;

		int _selectedIndex;
		int _firstVisible;

		// Half the screen plus 3 pixels leaves room for the border and the outer shadow frame.
		int bgWidth = screenWidth / 2 + 3;
		int bgHeight = screenHeight / 2 + 3;

		Image image = Image.createImage(bgWidth, bgHeight);
		Graphics g = image.getGraphics();

		if (font != null)
			g.setFont(font);
		int y = 1, x = 0;

		if (parent == null) {
			items = menuItems;
			_selectedIndex = selectedIndices[0];
			_firstVisible = firstVisibleIndices[0];
		} else {
			items = parent.children;
			_selectedIndex = selectedIndices[1];
			_firstVisible = firstVisibleIndices[1];
		}

		g.setColor(backgroundColor);
		g.fillRect(1, 1, screenWidth / 2, screenHeight / 2);
		g.setColor(borderColor);
		g.drawRect(1, 1, screenWidth / 2, screenHeight / 2);
		g.setColor(shadowColor);
		g.drawRect(0, 0, screenWidth / 2 + 2, screenHeight / 2 + 2);
		// Draws the first visible row and up to maxVisible rows below it.
		for (int N = _firstVisible; (N <= (items.length - 1)) & (N <= _firstVisible + maxVisible); N++) {
			// Null entries are skipped without moving y, so later rows close the gap.
			if (items[N] != null) {
				g.setColor((items[N].enabled) ? enabledColor : disabledColor);

				x = 0;
				if (N == _selectedIndex) {

					int _old = g.getColor();
					g.setColor(highlightColor);
					g.fillRect(2, y, screenWidth / 2, font.getHeight());
					g.setColor(_old);
					x += 2;
				}
				if (items[N].selected) {
					// A small 4x4 rounded mark left of the text flags a selected item and pushes
					// the text 6 pixels right.
					g.fillRoundRect(x + 2, y + font.getHeight() - (2 + 4 + font.getHeight()) / 2, 2 + 2, 2 + 2, 2, 2);
					x += 2 + 4;
				}
				g.drawString(items[N].text, x + 2, y, Graphics.TOP | Graphics.LEFT);

				y += font.getHeight();
			}
		}
		return image;
	}

	public final void paint(Graphics g) {
		if (!visible)
			return;
		if (menuItems == null)
			return;

		// The main menu sits on the bottom-left corner; an open submenu is drawn over it.
		g.drawImage(menuImages[0], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		if (menuImages[1] != null) {
			// Each paint moves the submenu 4 pixels right and up, from 0 to a final 8, which makes
			// it slide in.
			if (slideOffset < 8)
				slideOffset += 4;

			g.drawImage(menuImages[1], slideOffset, screenHeight - slideOffset, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	private int slideOffset = 0;

	public final void addItem(MenuItem newItem) {
		MenuItem[] _new = null;
		// Every add copies the whole array into one a slot longer.
		if (this.menuItems != null) {
			_new = new MenuItem[this.menuItems.length + 1];
			System.arraycopy(menuItems, 0, _new, 0, menuItems.length);
		} else {
			_new = new MenuItem[1];
		}
		_new[_new.length - 1] = newItem;
		menuItems = _new;
	}

	public final boolean handleKey(int keyCode, int actionCode) {
		// left soft key codes of different devices
		if (keyCode == -6 | keyCode == 21 | keyCode == -21) {
			// Opening always starts at the first top-level item with no submenu open.
			if (!visible) {
				selectedIndices[0] = 0;
				openIndex = -1;
				moveCursor(0, 0);
				setVisible(true);
			}
		// right soft key codes of different devices
		} else if (keyCode == -7 | keyCode == 22 | keyCode == -22) {
			if (visible) {
				// The right soft key closes the submenu first, then the menu. When the menu is
				// hidden, the listener gets "System.Right".
				if (openIndex >= 0) {
					openIndex = -1;
					moveCursor(0, 0);
				} else
					setVisible(false);
			} else
				notifyListener("System.Right");
		} else if (!visible)
			return false;
		else if (actionCode == Canvas.DOWN) {
			moveCursor(1, (openIndex >= 0) ? 1 : 0);
		} else if (actionCode == Canvas.UP) {
			moveCursor(-1, (openIndex >= 0) ? 1 : 0);
		}

		else if ((actionCode == Canvas.FIRE) | (actionCode == Canvas.RIGHT & openIndex < 0
				& menuItems[selectedIndices[0]].hasChildren)) {
			if (visible) {
				System.out.println("" + selectedIndices[0] + " ," + selectedIndices[1]);
				if (openIndex < 0) {
					// A submenu opens only when children is non-null as well; otherwise the item
					// itself is chosen.
					if (menuItems[selectedIndices[0]].hasChildren & menuItems[selectedIndices[0]].children != null) {
						System.out.println("a Father");
						openIndex = selectedIndices[0];
						selectedIndices[1] = 0;
						moveCursor(0, 1);
					} else {
						System.out.println("not a Father");
						selectItem(menuItems[selectedIndices[0]]);
					}
				} else
					selectItem(menuItems[openIndex].children[selectedIndices[1]]);
			}

		} else if ((actionCode == Canvas.LEFT) & (openIndex >= 0)) {
			openIndex = -1;
			moveCursor(0, 0);

		}
		// Any key reaching here while the menu is visible counts as consumed.
		return true;
	}

	/**
	 * Null and disabled items are ignored; an enabled item sends its command and then hides the
	 * menu.
	 */
	private void selectItem(MenuItem item) {
		if (item == null)
			return;
		if (!item.enabled)
			return;
		notifyListener(item.command);
		setVisible(false);
	}

	public final boolean isVisible() {
		return visible;
	}

	private void moveCursor(int _delta, int _menuIndex) {
		int _selectedIndex;
		int _firstVisible;
		MenuItem[] items;
		_selectedIndex = selectedIndices[_menuIndex];
		_firstVisible = firstVisibleIndices[_menuIndex];
		if (_menuIndex != 0) {
			// Level 1 reads the children of menuItems[openIndex], so openIndex must already be
			// set.
			items = menuItems[openIndex].children;
		} else
			items = menuItems;

		_selectedIndex += _delta;
		// The cursor wraps around: with 5 items, 4 + 1 gives 0 and 0 - 1 gives 4.
		if (_selectedIndex >= items.length) {
			_selectedIndex = 0;
		} else if (_selectedIndex < 0) {
			_selectedIndex = items.length - 1;
		}

		// Scrolling jumps instead of stepping. With maxVisible 5 and first 0, reaching index 6 (as
		// from a wrap) makes 6 the first row, and moving above the first row makes the selected
		// row first.
		if (_firstVisible < (_selectedIndex - maxVisible)) {
			_firstVisible = _selectedIndex;
		} else if (_firstVisible > _selectedIndex)
			_firstVisible = _selectedIndex;

		selectedIndices[_menuIndex] = _selectedIndex;
		firstVisibleIndices[_menuIndex] = _firstVisible;

		if (_menuIndex != 0) {
			// The main menu image is dimmed once, when the submenu is first drawn, and the
			// darkening is baked into it.
			if (menuImages[1] == null)
				PlayerCanvas.fillAlphaRect(menuImages[0].getGraphics(), 0, 0, menuImages[0].getWidth(),
						menuImages[0].getHeight(), 0x000000, 100);
			menuImages[1] = renderMenu(menuItems[openIndex]);// 传进父MenuItem，生成子菜单
		} else {
			menuImages[0] = renderMenu(null);// 生成主菜单
			// Re-rendering the top level drops the submenu image and resets the slide.
			menuImages[1] = null;// 没有子菜单开要更新，就销毁
			slideOffset = 0;
		}
	}

	public final void setListener(PlayerCanvas _listener) {
		listener = _listener;
	}

	private void notifyListener(String command) {
		if (listener != null)
			listener.handleMenu(command);
	}

	private void setVisible(boolean _visible) {
		// The listener hears only real changes; setting the same state twice sends nothing.
		if (visible != _visible) {
			notifyListener((_visible) ? "System.Hide" : "System.Show");
		}
		visible = _visible;
	}
}
