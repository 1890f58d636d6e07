/*
 * Shows the about text as wrapped lines on a green panel, with a position marker down the right
 * edge. The constructor wraps the fixed author line and a localized text into `lines`. `paint`
 * draws from `topLine` downward, shifted up by `linePixelOffset` pixels. Each UP or DOWN press
 * starts a thread running `run`, which moves the offset 2 pixels every 30 ms and steps `topLine`
 * once a whole line has passed, until `keyReleased` clears `scrolling`. LEFT and RIGHT jump a
 * page, and the back command returns to `MainMenu`.
 */
package zalvaza.MPlayer;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.LayoutUtil;

public final class CreditsCanvas extends Canvas implements Runnable,CommandListener
{
MainMenu menu;
private Command backCommand=new Command(LangLoader.getString(3),Command.BACK,0);
private Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
/**
 * Wrapped text rows; element 0 holds the start of the author line, and rows beginning with "." are
 * drawn as headings.
 */
private Vector lines=null;
/**
 * Package-visible, like `linePixelOffset`, so `MainMenu` can reset both to 0 each time it shows
 * this canvas.
 */
int topLine=0;
int linePixelOffset=0;
private int linesPerPage=0;
private Thread scrollThread;
private boolean scrollDown=false;
/**
 * Loop condition of `run`: set by `keyPressed` and cleared by `keyReleased`.
 */
private boolean scrolling=false;
private static char[] authorInfo={'a','u','t','h','o','r','@','m','a','i','l','.','e','x','a','m','p','l','e',' ','(','C',')',' ','2','0','0','9',};
public CreditsCanvas(MainMenu m)
{
    super();
    this.setTitle(LangLoader.getString(302));
    this.menu=m;
    this.addCommand(backCommand);
    this.setCommandListener(this);
    // Rows are font height plus a 2-pixel gap; for example, a 320-pixel screen with a 14-pixel
    // font gives 320/16 = 20 lines per page jump.
    linesPerPage=getHeight()/(2+font.getHeight());
    String str=LangLoader.getStringResolved(202,true); //About Infomation
    // The 14 pixels taken off the width leave room for the panel border and the marker strip on
    // the right; the newline makes the about text start on a row of its own.
    lines=LayoutUtil.wrapText(String.valueOf(authorInfo)+"\n"+str,font,getWidth()-14," ");
}
public final void commandAction(Command c, Displayable d)
{
    if(c.equals(this.backCommand))
      menu.showMain(this);
}
protected final void paint(Graphics g)
{
    g.setColor(0x405F25);
    g.fillRect(0,0,getWidth(),getHeight());
g.setColor(0x6DA440);
            g.fillRect(1,1,getWidth()-10,getHeight()-2);
            // The marker's top scales `topLine` over height-16: row 0 sits at y=1 and the last row
            // at height-15, so the 14-pixel marker ends at the bottom edge. For example, height
            // 200 with 11 lines and topLine 5 gives 1+5*184/10 = 93.
            g.fillRect(getWidth()-12,1+topLine*(getHeight()-16)/(lines.size()-1),10,14);
            g.setColor(0x8CC464);
            g.fillRect(2,2,getWidth()-12,getHeight()-4);
            g.fillRect(getWidth()-12,2+topLine*(getHeight()-16)/(lines.size()-1),9,12);
            //draw text
            int y=4-linePixelOffset;
            String line=null;
            g.setColor(0x000000);
            g.setFont(font);
            for(int i=topLine;i<lines.size();i++)
            {
                line=lines.elementAt(i).toString();
                // The dot is dropped; dark copies offset by one pixel on each diagonal are drawn,
                // then a mid-green band across the row, and the black text drawn at the end of the
                // loop lands on that band.
                if(line.startsWith("."))
                {
                 line=line.substring(1);
                    g.setColor(0x405F25);
                    g.drawString(line,5,y+1,Graphics.LEFT|Graphics.TOP);
                    g.drawString(line,5,y-1,Graphics.LEFT|Graphics.TOP);
                    g.drawString(line,3,y+1,Graphics.LEFT|Graphics.TOP);
                    g.drawString(line,3,y-1,Graphics.LEFT|Graphics.TOP);
                    g.setColor(0x6DA440);
                 g.fillRect(1,y,getWidth()-12,this.font.getHeight());
                    g.setColor(0x000000);
                }
                else if(i==0)
                {
                 g.setColor(0x6DA440);
                    g.drawString(line,5,y,Graphics.LEFT|Graphics.TOP);
                    g.setColor(0x000000);
                }
                g.drawString(line,4,y,Graphics.LEFT|Graphics.TOP);
                y+=font.getHeight()+2;
                // Stops once the next row would start inside the bottom 8 pixels of the panel.
                if(y>=getHeight()-8)
                 break;
            }
}
protected final void keyPressed(int keycode)
{
       // Every press starts a fresh thread; its loop keeps going until the key is released.
       if(this.getGameAction(keycode)==Canvas.DOWN)
    {
     scrollDown=true;
        scrolling=true;
        scrollThread=new Thread(this);
        scrollThread.start();
        return;
    }
    else if(this.getGameAction(keycode)==Canvas.UP)
    {
     scrollDown=false;
        scrolling=true;
        scrollThread=new Thread(this);
        scrollThread.start();
        return;
    }
       else if(this.getGameAction(keycode)==Canvas.LEFT)
    {   //page up
        // Page up clamps at the first line.
        topLine=topLine-linesPerPage;
        if(topLine<0) topLine=0;
        repaint();
        return;
    }
       else if(this.getGameAction(keycode)==Canvas.RIGHT)
    {   //page down
        topLine=topLine+linesPerPage;
        // Page down clamps to the last line, so `topLine` stays a valid index into `lines`.
        if(topLine>=lines.size()) topLine=lines.size()-1;
        repaint();
        return;
    }
}
protected final void keyReleased(int keycode)
{
    // A running thread sees the cleared flag only after its current step, so one more step and
    // repaint follow.
    scrolling=false;
    scrollThread=null;
}
// Synchronized, so the threads of two keys pressed together take turns moving topLine.
public final synchronized void run()
{
    do
    {
        if(scrollDown)
        {
                if(linePixelOffset>=font.getHeight())
                {
                    linePixelOffset=0;
                 topLine=topLine+1;
                    if(topLine==lines.size())
                    {
                        topLine=0;
                    }
                }
                else{
                    linePixelOffset=linePixelOffset+2;
                }
        }
        else{
         if(linePixelOffset<0)
         {
                linePixelOffset=font.getHeight()-2;
             topLine=topLine-1;
             if(topLine<0)
             {
                topLine=lines.size()-1;
            }
         }else {
             linePixelOffset=linePixelOffset-2;
         }
        }
        // The 30 ms pause sets the scroll speed. Because the loop is a do-while, even a tap
        // shorter than one tick moves the text by one step.
        try{
         Thread.sleep(30);
        }catch(InterruptedException e){}
     repaint();
    }while(scrolling);
}
}
