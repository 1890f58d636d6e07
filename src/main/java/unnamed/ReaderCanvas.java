/*
 * Full-screen text reader. loadText reads a whole stream into memory, decodes it with
 * TextCodec.decodeText and wraps it into lines ten pixels narrower than the canvas, preferring
 * breaks after ?, !, . or ,. paint draws lines from offset downward, then a status bar with the
 * percent read and the back label. Keys move offset by a line or a page. loadText must run before
 * the canvas is painted or scrolled, since both read lines. open records the current screen that
 * the return keys go back to.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import zalvaza.MPlayer.MainMenu;

/**
 * 电子书阅读器
 */
public final class ReaderCanvas extends Canvas {
	
	private Display display;
	private MainMenu parent;
	private Displayable previousCanvas;
	/** 背景色 */
	private int backgroundColor= 0xc0f8c7;
	/** 文字颜色 */
	private int textColor= 0x1f343a;
	/** 字体序号 */
	private int fontIndex= 1; // fonts[1] 默认字体
	/** 状态区背景色 */
	private int highlightColor= 0x9bf2a6;
	/** 状态区文字颜色 */
	private int statusColor= 0x319b28;

	/** 当前文件读取位置 */
	private int position= 0;
	/** 文件全文缓冲（已分行） */
	private Vector lines= null;
	/** 页面顶部显示的行号 */
	private int offset=0;
	
	
	/** 行距 */
	private int lineHeight= 1+fonts[fontIndex].getHeight();
	
	/** 每页有多少行 */
	private int linesPerPage= ( getHeight() /lineHeight);

	/** 引用文字字体 */
	private final static Font[] fonts=LayoutUtil.fonts;
	
	/** 读取缓冲区大小 */
	private int bufferSize= 16384;

	
	/**
	 * 构造实例
	 * @param app 主程序
	 */
	public ReaderCanvas( MainMenu app){
		parent= app;
		display= parent.display;
		setTitle( parent.readerCommand.getLabel());
		
		setFullScreenMode( true);
	}
	/**
	 * 移动字窗口
	 * @param os 移动的行数
	 */
	private void scrollBy( int os) {
		offset+= os;
		
		// Clamps offset so the last page ends at the last line; with 100 lines and 12 per page the
		// largest offset is 88. With fewer lines than a page the first bound goes negative and the
		// next line resets it to 0.
		if (offset> lines.size() -linesPerPage) offset= lines.size() -linesPerPage;
		if (offset<0) offset=0;
		
		repaint();
	}
	
	
	/**
	 * 读取文本文件
	 * @param in 文件数据流
	 */
	public final void loadText(InputStream in) {
		try{System.gc();}catch(Exception ef){}
		
		// Process
		StringBuffer sb=new StringBuffer();
		try{
			long t0;
			t0=System.currentTimeMillis();
			// Reads to the end of the stream; one extra byte stays zero at the end and is fed to
			// the decoder.
			ByteArrayOutputStream bo=new ByteArrayOutputStream();
			byte bx[]=new byte[ bufferSize];
			// read returns -1 at the end of the stream, which stops the loop.
			for (int n; (n=in.read(bx))>0;) bo.write(bx, 0, n);
			bo.write(0);
			System.out.println(new StringBuffer("LOAD Used ms ").append(System.currentTimeMillis()-t0).toString());
			t0=System.currentTimeMillis();
				sb.append( TextCodec.decodeText(bo.toByteArray()));
			System.out.println(new StringBuffer("DECODE Used ms ").append(System.currentTimeMillis()-t0).toString());
			t0=System.currentTimeMillis();
				// 将全文按宽度分行存入Vector
				lines= LayoutUtil.wrapText(
						sb.toString(), fonts[ fontIndex], getWidth()-10, "?!.,"
				);
			System.out.println(new StringBuffer("SPLIT Used ms ").append(System.currentTimeMillis()-t0).toString());
			
			in.close();
		}catch(Exception ef){
			// On a failure the stream is closed too, and the error is shown in place of the text.
			try{in.close();}catch(Exception ec){}
			lines= new Vector();
			lines.addElement( ef.toString());
		}

		offset=0;
		try{System.gc();}catch(Exception ef){}
			
	}

	
	public final void open() {
		previousCanvas= display.getCurrent();
		display.setCurrent( this);
	}
	
	protected final void paint( Graphics g) {
		
		g.setColor( backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		g.setColor(textColor );
		g.setFont( fonts[ fontIndex]);

		// 绘制全文字
		int y=0;
		// Stops once y passes the canvas height, so the last drawn rows can sit under the status
		// bar painted next.
		for( int i= offset;i< lines.size()&&y<=getHeight();i++,y+=lineHeight)
			g.drawString( (String)lines.elementAt( i), 2, y, Graphics.TOP|Graphics.LEFT);

		g.setColor( highlightColor);
		g.fillRect( 0, getHeight()-fonts[ 0].getHeight(), getWidth(), fonts[ 0].getHeight() );
		g.setFont( fonts[ 0]);
		g.setColor(statusColor );
		
		// The guard avoids a zero divisor; for example, offset 44 of 101 lines gives 44*100/100 =
		// 44%.
		g.drawString( (lines.size()>1 ? offset*100/(lines.size()-1) : 0)+"%", 0, getHeight(), Graphics.BOTTOM|Graphics.LEFT);
		g.drawString( parent.backCommand.getLabel() , getWidth(), getHeight(), Graphics.RIGHT|Graphics.BOTTOM);
	}

	
	protected final void keyPressed(int keyCode){
		// These first three codes are ignored; the next three return to the screen saved by open.
		if (keyCode==-6||keyCode==-21||keyCode==21) return;
		if (keyCode==-7||keyCode==-22||keyCode==22) {
			display.setCurrent( previousCanvas); // 返回前屏
			return;
		}

		int ga=getGameAction(keyCode);
		if(ga==UP) {
			scrollBy( -1); return;
		}
		if(ga==DOWN) {
			scrollBy( 1); return;
		}
		if(ga==LEFT) {
			scrollBy( -linesPerPage); return;
		}
		if(ga==RIGHT) {
			scrollBy( linesPerPage); return;
		}
	}
	
}
