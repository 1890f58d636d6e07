package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LayoutUtil {

	// 0 SMALL
	// 1 MEDIUM
	// 2 LARGE
	public final static Font[] fonts= new Font[]{
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE)
    };
	
    /**
     * 将一段文字换行、分割
     * @param srcText 原文
     * @param font 字体
     * @param width 渲染宽度
     * @param skipChars 优先在其后断行的字符
     * @return 分割结果(Vector<String>)
     */
	public static Vector wrapText( String srcText, Font font, int width, String skipChars) {
		Vector wt= new Vector();
		int pos=1,newPos= 0;
		String temp=srcText;
		
		try{
		while( !temp.equals("")) {
			// 优先按行分割
			newPos= temp.indexOf("\n");

			// A line whose text before the newline is too wide is split by width instead. Since
			// newPos is 0 for a leading newline, that case falls through here.
			if (newPos>0&&font.stringWidth(temp.substring(0,newPos))>=width) newPos=-1;// 该行过宽，改为按宽度分割
			
			
			if (newPos==-1) {
				// 没有发现换行符，从上一行的长度开始尝试分割
				if (pos>temp.length()) newPos=temp.length();
				else{
					newPos=pos;

					// 过宽则逐字减小，否则逐字增加，直至恰好放下
					int subAction= 1;int wdth=font.stringWidth( temp.substring(0, newPos));
					if (wdth/* longer than*/>width) subAction= -1;
					
					if (newPos<temp.length()) {
						for(;;) {
							wdth=font.stringWidth( temp.substring(0, newPos));
							// Stops at the longest prefix that fits, one more character being too
							// wide.
							if (wdth<=width && font.stringWidth( temp.substring(0, newPos+1))>/* longer than*/width) break;// 符合要求，可以退出

							newPos+=subAction;
							// A single character wider than the line makes the loop walk down to
							// 0; the substring then fails and the caught exception ends wrapping
							// with the lines so far.
							if (newPos==temp.length())  break;
							
						}
					}
					
					if (!skipChars.equals("")){// 尽量在这些字符之后断行
						int newPosSave= newPos;
						if ( newPos<temp.length()) {
							// Steps back to just after a break character; with none in the line
							// the width-based break is kept.
							while (skipChars.indexOf( temp.substring( newPos-1,newPos))==-1){
								newPos--;
								if (newPos==0) {
									newPos=newPosSave;
									break;
								}
						}}
					}
				}
			}
			pos=newPos;// Saved size for next
			wt.addElement( temp.substring(0, newPos));
			
			if (newPos==temp.length()) temp="";
			else{
				// 去掉行首的换行符
				temp= temp.substring( newPos);
				// The leading newline is removed so the next line starts on its text.
				if (temp.substring(0, 1).equals("\n")) { temp=temp.substring(1);}
			}
		}
		}catch(Exception ef){
		}

		return wt;
	}

    /**
     * 缩放图片
     * @param srcImg 源图片
     * @param destWidth 缩放后的目标宽度
     * @param destHeight 目标高度
     * @return 返回生成的新图片
     */
	public static Image scaleImage(Image srcImg,int destWidth,int destHeight) {
		int width = srcImg.getWidth();
		int height = srcImg.getHeight();
		
		// 缩放原图片,第一次循环缩放图片宽度
		Image image1 = Image.createImage(destWidth,height);
		Graphics g1 = image1.getGraphics();
		// 16.16 fixed point; scaling 100 px to 50 gives step 2.0 (131072) and samples each column
		// centre.
		int step1 = (width << 16) / destWidth;// 定点数准备-16
		int middle1 = step1/2;
		for (int x =  0; x < destWidth; x++) {
			g1.setClip(x, 0, 1, height);
			// A one-pixel clip shifts the source so the chosen column lands at x.
			g1.drawImage(srcImg, x-(middle1 >> 16), 0, Graphics.LEFT|Graphics.TOP);
			middle1 +=step1;
		}
		
		// 第二次循环缩放图片高度
		Image image2 = Image.createImage(destWidth,destHeight);
		Graphics g2 = image2.getGraphics();
		int step2 = (height << 16) / destHeight;
		int middle2 = step2/2;
		for (int x =  0; x < destHeight; x++) {
			g2.setClip(0,x, destWidth,1);
			g2.drawImage(image1, 0,x-(middle2 >> 16), Graphics.LEFT|Graphics.TOP);
			middle2 +=step2;
		}

		return image2;
	}
	



	/**
	 * 获取图片的掩码bool[]
	 * 读取图片中宽14像素的一块区域，非白色像素记为true
	 * @param img 图片
	 * @param x 读取区域的x坐标
	 * @param limit 未使用
	 * @return 掩码，出错时为null
	 */
	public static boolean[] getOpaqueMask(Image img,int x,int limit) {
		boolean[] result=null;
		try{
			// The region is always 14 pixels wide from x; a narrower image makes getRGB
			// throw and null is returned.
			int len=img.getHeight()*14;
			int rgbs[]= new int[len];
			
			img.getRGB( rgbs, 0, 14, x, 0, 14, img.getHeight());
			
			result= new boolean[ rgbs.length];
			for(int i=0;i<rgbs.length;i++) {
				// Only opaque white counts as clear; any other value, including transparent
				// pixels, is set.
				if (rgbs[i]!=0xFFFFFFFF) result[i]= true;
				else result[i]= false;
			}
			
		}catch(Exception ef){ef.printStackTrace();}
		return result;
	}
}
