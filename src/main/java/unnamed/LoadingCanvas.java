/*
 * A black screen with a fixed "Loading..." line and a message 32 pixels below it; setMessage
 * stores new text and requests a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 显示一个锁屏的加载界面
 */
final class LoadingCanvas extends Canvas{
	LoadingCanvas( FileAttribForm parent){
	}
	private String message;
	
	public final void setMessage(String _msg) {
		message= _msg;
		this.repaint();
	}
	
	protected final void paint( Graphics g){
		g.setColor( 0);
		g.fillRect( 0, 0, getWidth(), getHeight());
		g.setColor( 0xffffff);
		g.drawString("Loading...", 0, 0, 20);
		g.drawString(message, 0, 32, 20);
	}
}
