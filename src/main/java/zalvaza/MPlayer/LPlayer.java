/*
 * Starts the application by loading stored settings, choosing a language and resources, then
 * building and showing the main menu. The step in progress is kept in where, so any exception ends
 * in an error alert that names the failing step. A language or menu failure shows its own alert
 * and stops startup.
 */
package zalvaza.MPlayer;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RmsStorage;
import unnamed.TextCodec;

public class LPlayer extends MIDlet {
	private MainMenu menu = null;
	public Display display = Display.getDisplay(this);

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		//initialize tons of things ~0~
		if (this.menu != null)
			return;
		String where="RMS管理器_初始化";
		try {
			RmsStorage.load();
			where="RMS管理器_读入语言档";
			String langfile=RmsStorage.readString("CONFIGS",1,"");
			// A stored value shorter than 2 characters counts as no choice, so the device locale
			// is used.
			if (langfile.length()<2){
				where="RMS管理器_没有语言档，正在读系统";
				langfile=System.getProperty("microedition.locale");
				// Without that property the fallback language cn is loaded.
				if (langfile==null) langfile="cn";
			}
			where="RMS管理器_语言档语法规范1";
			// The last two characters become the language id; for example, "zh-CN" gives "cn" and
			// "en-US" gives "us", which the next line maps to "en".
			String langid=langfile.substring(langfile.length()-2,langfile.length()).toLowerCase();
			where="RMS管理器_语言档语法规范2";
			if (langid.equalsIgnoreCase("us")) langid="en";
			where="RMS管理器_装载语言";
			InputStream in=this.getClass().getResourceAsStream("/lang_"+langid+".txt");
			if (in==null){
				where="RMS管理器_装载语言"+langid+"失败，尝试装载cn";
				// Any language without a resource falls back to the cn file.
				in=this.getClass().getResourceAsStream("/lang_cn.txt");
			}
			if (!LangLoader.loadLanguage(in)) {
				Alert alert = new Alert("ERROR!", "Language语言文档错误!", null,
						AlertType.ERROR);
				this.display.setCurrent(alert);
				return;
			}
			where="GBK解码器_载入符号表";
			TextCodec.loadTable(this.getClass().getResourceAsStream("/gb2u.dat"));
			where="主菜单_创建";
			this.menu = new MainMenu(this);
			if (this.menu.initError != null) {
				Alert alert = new Alert("ERROR!", "主菜单载入错误:" + this.menu.initError,
						null, AlertType.ERROR);
				this.display.setCurrent(alert);
				return;
			}
			where="主菜单_应用选项";
			this.menu.applySettings();
			where="屏幕_显示主菜单";
			this.display.setCurrent(this.menu);
		} catch (Exception e) {
			Alert alert = new Alert(
					"ERROR!",
					"系统初始错误，在:"+where+"\n\nJVM:"+e.getMessage()
							, null, AlertType.ERROR);
			this.display.setCurrent(alert);
			return;
		}
	}
}
