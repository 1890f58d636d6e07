/*
 * Builds the application's home screen and handles the commands of the screens it creates. The
 * home canvas draws a logo or title, a build label and three localized entries: UP and DOWN move
 * the selection, and FIRE or OK opens the play list menu, the about canvas or the settings form.
 * The constructor wires a source list, a favorites list, a URL form and, when the FileConnection
 * API is present, a file browser with a find box, all reporting to `commandAction`.
 * `commandAction` dispatches first on the source displayable, then on the command. Favorites live
 * in the record store "LoveList1" and the previous playlist in "LastPlay"; each keeps a counter in
 * record 1 and then one path per record.
 */
package zalvaza.MPlayer;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import unnamed.BacklightControl;
import unnamed.FileAttribForm;
import unnamed.FileBrowser;
import unnamed.ReaderCanvas;
import unnamed.RmsStorage;

public final class MainMenu extends Canvas implements CommandListener {

    /**
     * Taken from the midlet in the constructor after `openTrack`; every screen switch below goes
     * through it.
     */
    public Display display = null;
    public LPlayer midlet = null;
    private SettingsForm settingsScreen = null;
    private ReaderCanvas reader = null;
    /**
     * Created during field initialization, before the constructor body runs, which is why the
     * constructor can call `openTrack` before `midlet` is set.
     */
    public PlayerCanvas playerScreen = new PlayerCanvas(this);
    private FileAttribForm fileEditor;
    public AudioEffectScreen equalizer = null;
    /**
     * Static, so the labels are resolved once when the class loads; positions 0 to 2 match the
     * `menuIndex` branches in `commandAction`.
     */
    private static String[] menuItems = {LangLoader.getString(301),LangLoader.getString(302),LangLoader.getString(303)};
    /**
     * Kept between 0 and `menuItems.length-1`; `keyPressed` wraps it at both ends.
     */
    private int menuIndex = 0;
    private Image logo = null;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    //---commands
    private Command menuCommand = new Command(LangLoader.getString(5), Command.ITEM, 1);
    /**
     * Added to this canvas only when the first text file is opened, so it lets the home screen
     * return to the reader.
     */
    public Command readerCommand = new Command(LangLoader.getString(12), Command.ITEM, 2);
    private Command okCommand = new Command(LangLoader.getString(2), Command.OK, 1);
    private Command exitCommand = new Command(LangLoader.getString(4), Command.EXIT, 2);
    public Command backCommand = new Command(LangLoader.getString(3), Command.BACK, 2);
    //---main list item
    private List mainList = new List(LangLoader.getString(13), List.IMPLICIT);
    /**
     * Filled from records 2 onward of "LoveList1" in record order; entries are stored exactly as
     * entered, so they may be aliases, URLs or folder bookmarks.
     */
    private List loveList = new List(LangLoader.getString(14), List.IMPLICIT); //my love(favorite) list
    private CreditsCanvas aboutCanvas = null;
    private Alert alert = null;
    private Command addCommand = new Command(LangLoader.getString(7), Command.ITEM, 3);
    //---部分版本没有fileBrowser
    private Command findCommand = new Command(LangLoader.getString(304), Command.ITEM, 4);
    private Command renameCommand = new Command(LangLoader.getString(305), Command.ITEM, 5);
    /**
     * Handled before any check on the source screen; only the file browser carries it.
     */
    private Command backToListCommand = new Command(LangLoader.getString(306), Command.ITEM, 99);
    /**
     * Added only to the file attribute form; the `fileEditor` branch treats it as "save".
     */
    private Command confirmCommand = new Command(LangLoader.getString(6), Command.OK, 1);
    //---
    private Form urlForm = new Form(LangLoader.getString(15)); //input url form
    private TextField urlField = new TextField(LangLoader.getString(16),null, 250, TextField.ANY);
    //---file brower only if supported
    private FileBrowser fileBrowser = null;    //file brower
    private TextBox findTextBox = new TextBox(LangLoader.getString(304), "", 100, TextField.ANY);    //find textbox
    /**
     * Null after a successful construction; otherwise holds the last stage label followed by the
     * exception message.
     */
    String initError = null;
/**
 * Record 1 holds the highest used record number as text; the new path goes into the next record
 * and the counter is updated afterwards. On an empty store the default "1" places the first path
 * in record 2. Returns false when the path could not be saved.
 */
private boolean addToLoveList(String aPath)
{
int i = 0;
        try{
            RecordStore aLoveListRecord = RecordStore.openRecordStore("LoveList1",true);
            i = Integer.parseInt(RmsStorage.readStringFrom(aLoveListRecord, 1,"1"))+1;
            boolean saved = RmsStorage.writeStringTo(aLoveListRecord, i, aPath)
                    && RmsStorage.writeStringTo(aLoveListRecord, 1, String.valueOf(i));
            // The list entry is appended only after both the path record and the counter were
            // written.
            if (saved) loveList.append(aPath, null);
            aLoveListRecord.closeRecordStore();
            return saved;
            }catch(Exception e){}
        return false;
}
//---创建MainMenu
public MainMenu(LPlayer startup) {
// Each step below first stores a stage label here, so the catch at the end reports the step that
// failed; for example, a failure while loading favorites reports the label set just before
// `loadLoveList`.
String inittile="主菜单_装载_创建全局控制器(EQ)";
        try {
            // Runs before midlet and display are set, so this call must not depend on either of
            // them.
            playerScreen.openTrack(2,null,null);
            try {
                // The logo is optional; when it stays null, `paint` draws the localized title text
                // instead.
                logo = Image.createImage("/LOGO.png");
            } catch (Exception ex) {
            }
            midlet = startup;
            display = midlet.display;
inittile="主菜单_装载_Title和Commands";
            this.setTitle("LPlayer");
            this.addCommand(okCommand);
            this.addCommand(exitCommand);
            this.addCommand(menuCommand);
            this.setCommandListener(this);
inittile="我的最爱_初始";
            loveList.addCommand(backCommand);
            loveList.setSelectCommand(okCommand);
            loveList.setCommandListener(this);
inittile="我的最爱_载入最爱列表";


            loadLoveList("LoveList1");    //loading love list rms


inittile="播放选单_初始";
            mainList.append(LangLoader.getString(19), null);
            // The order of these four entries (last playlist, file browser, favorites, URL) is the
            // order of the selected-index branches in `commandAction`. The image at index 1 is
            // reused as the browser's root icon.
            mainList.append(LangLoader.getString(402), loadImage("/d.png"));
            mainList.append(LangLoader.getString(14), loadImage("/love.png"));
            mainList.append(LangLoader.getString(15), loadImage("/net.png"));
            mainList.addCommand(backCommand);
            mainList.setSelectCommand(okCommand);
            mainList.setCommandListener(this);
inittile="输入地址页_初始";

            urlForm.append(urlField);
            urlForm.append(LangLoader.getString(201));
            urlForm.addCommand(okCommand);
            urlForm.addCommand(backCommand);
            urlForm.addCommand(addCommand);
            urlForm.setCommandListener(this);
            if(fileBrowser == null)
            {
                // Without FileConnection the constructor returns here, leaving `fileBrowser` null
                // and the find box without commands; choosing the browser later shows an info
                // alert instead.
                if(System.getProperty("microedition.io.file.FileConnection.version") == null)
                {
                    return;
                }
inittile="文件浏览器_初始";
                fileBrowser = new FileBrowser(LangLoader.getString(402), true);
                // Settings byte 1, bit 0x04, enables renaming. The command is added only here, so
                // a changed bit affects only a newly built menu.
                if((RmsStorage.readByte(1) & 0x04) == 0x04)
                {
                    fileBrowser.addCommand(renameCommand);
                }
                fileBrowser.addCommand(backCommand);
                fileBrowser.addCommand(addCommand);
                fileBrowser.addCommand(findCommand);
                fileBrowser.addCommand(backToListCommand);
                fileBrowser.setSelectCommand(okCommand);
                fileBrowser.setCommandListener(this);
                fileBrowser.rootIcon = mainList.getImage(1);
                fileBrowser.folderIcon = loadImage("/a.png");
                fileBrowser.fileIcon = loadImage("/f.png");
                fileBrowser.matchIcon = loadImage("/m.png");
            //---Special icons
                fileBrowser.iconMap.addElement(loadImage("/f_t.png"));
                fileBrowser.iconMap.addElement(".txt");
                    // Starts the browser at the root folder.
                    resetBrowser();
                //---findTextBox
                findTextBox.addCommand(okCommand);
                findTextBox.addCommand(backCommand);
                findTextBox.setCommandListener(this);
            }        //----end of fileBrowser setup
        } catch (Exception ex) {
            // If the exception has no message, the text "null" is appended.
            initError=inittile+"\nJVM:"+ex.getMessage();
        }
    }
    //---载入收藏列表
    private void loadLoveList(String aRecordName) {
        // A missing counter defaults to "0", giving i=1, so the loop reads nothing. Otherwise
        // records 2 up to the stored highest number are read, and empty ones are skipped. The list
        // is cleared first, so each call rebuilds it.
        int i = 0;
        try {
            RecordStore aLoveListRecord = RecordStore.openRecordStore(aRecordName,true);
            i = Integer.parseInt(RmsStorage.readStringFrom(aLoveListRecord, 1,"0"))+1;   //Maximum song ID
            loveList.deleteAll();
            String aPath = null;
            for (int j = 2; j < i; j++) {
                aPath = RmsStorage.readStringFrom(aLoveListRecord, j,"");
                if (aPath.length() > 0) {
                    loveList.append(aPath, null);
                }
            }
            aLoveListRecord.closeRecordStore();
        } catch (Exception e) {}
    }
    //---Overrided method
    protected final void paint(Graphics g)
    {
        //---background
        g.setColor(0x405F25);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        //---panel
        g.setColor(0x6DA440);
        // The panel starts at y=34; menu rows begin at y=35 and are font height plus 4 apart, so a
        // 12-pixel font puts the rows at 35, 51 and 67.
        g.fillRect(2, 34, this.getWidth() - 4, this.getHeight() - 30);
        g.setColor(0x8CC464);
        g.fillRect(5, 36, this.getWidth() - 10, this.getHeight() - 40);
        //---LOGO or text
        if (logo == null) {
        //给手机上加白色阴影
            String s = LangLoader.getString(1);
            // The white copies at one-pixel offsets are drawn first, so the blue text in the
            // center lands on top of a white halo.
            g.setColor(0xFFFFFF);
            g.drawString(s, this.getWidth() / 2-1, 10, Graphics.HCENTER | Graphics.TOP);
            g.drawString(s, this.getWidth() / 2+1, 10, Graphics.HCENTER | Graphics.TOP);
            g.drawString(s, this.getWidth() / 2, 9, Graphics.HCENTER | Graphics.TOP);
            g.drawString(s, this.getWidth() / 2, 11, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0x27537C);
            g.drawString(s, this.getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);        }
        else {
            g.drawImage(logo, this.getWidth() / 2, 3, Graphics.HCENTER | Graphics.TOP);
        }
        //---draw version
        g.setColor(0x000000);
        g.setFont(font);
        // The build label is outlined the same way: four black copies, then light green on top.
        String s = "αBuild12";
        g.drawString(s, 1, 0, Graphics.LEFT | Graphics.TOP);
        g.drawString(s, 1, 2, Graphics.LEFT | Graphics.TOP);
        g.drawString(s, 0, 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(s, 2, 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xADDE8F);
        g.drawString(s, 1, 1, Graphics.LEFT | Graphics.TOP);

        //---draw selected-item
        g.setColor(0xADDE8F);
        // Uses the same row formula as the items, so the highlight sits behind the selected label.
        g.fillRect(10, 35 + menuIndex * (4 + font.getHeight()),
                this.getWidth() - 20, font.getHeight()+1);

        //---Draw items
        g.setColor(0x2E451B);
        for (int i = 0; i < menuItems.length; i++) {
            g.drawString(menuItems[i], this.getWidth() / 2, 35 + i * (4 + font.getHeight()),
                    Graphics.HCENTER | Graphics.TOP);
        }
    }
    private String playUrl(String aPath)
    {
        // Returns the resolved path; callers compare it against resolved playlist entries.
        String path=resolveAlias(aPath);
            // Playback starts and the player is shown before the caller rebuilds the playlist.
            playerScreen.playPath(path);
            display.setCurrent(playerScreen);
        return path;
    }
    /**
     * Maps four fixed names, case-insensitively, to bundled resources and returns anything else
     * unchanged; for example, "Sample2" becomes "res:/nightingale.mid". A null argument throws,
     * because it calls `equalsIgnoreCase` on it.
     */
    private static String resolveAlias(String u)
    {
    if (u.equalsIgnoreCase("sample"))
            {
                return "res:/BandariMusic1.mid";
            }
            if (u.equalsIgnoreCase("sample2"))
            {
                return "res:/nightingale.mid";
            }
            if(u.equalsIgnoreCase("sample3"))
            {
                return "res:/scale.mid";
            }
        if (u.equalsIgnoreCase("a"))
            {
                return "res:/miniFire.mp3";
            }
        return u;
    }
    //---Overrided method
    protected final void keyPressed(int keyCode) {
try
{
        if (this.getGameAction(keyCode) == Canvas.UP) {
            // UP from row 0 becomes -1 and wraps to the last row below; DOWN past the last row
            // wraps to 0.
            menuIndex--;
        } 
        else if (this.getGameAction(keyCode) == Canvas.DOWN) {
            menuIndex++;
        } 
        else if(this.getGameAction(keyCode) == Canvas.FIRE){
            // FIRE runs the same code as the OK command and leaves `menuIndex` unchanged.
            this.commandAction(okCommand, this);
        }
        if (menuIndex < 0) {
            menuIndex = menuItems.length - 1;
        }
        if (menuIndex > menuItems.length - 1) {
            menuIndex = 0;
        }
        repaint();
    } catch (Exception e) {
    }
    }
    //---Overrided method
    public final void commandAction(Command c, Displayable d) {
        if (c.equals(backToListCommand)) {
            display.setCurrent(mainList);
            return;
        }
        if (d.equals(this)) {
            if (c.equals(exitCommand)) {
                try {
                    // The shared settings store is closed before the midlet ends; a failure to
                    // close does not stop the exit.
                    RmsStorage.store.closeRecordStore();
                } catch (Exception ex) {
                }
                midlet.notifyDestroyed();
                return; //EXIT
            }
            if (c.equals(menuCommand)) {
                midlet.display.setCurrent(playerScreen);
                return;
            }
            if (c.equals(readerCommand)) {
                // reader is created only when a text file is opened, and readerCommand is
                // added to this screen at the same moment, so it is never null here.
                reader.open();
                return;
            }
            if (c.equals(okCommand) && d.equals(this)) {
                if (menuIndex == 0) { //播放列表

                    display.setCurrent(mainList);
                } else if (menuIndex == 1) { //关于

                    // The about canvas is built once, but its scroll position is reset to the top
                    // on every visit.
                    if (aboutCanvas == null) {
                        aboutCanvas = new CreditsCanvas(this);
                    }
                    aboutCanvas.linePixelOffset = 0;
                    aboutCanvas.topLine = 0;
                    display.setCurrent(aboutCanvas);
                } else if (menuIndex == 2) { //设置
                    // The settings form is built once; its values are reloaded from storage each
                    // time it is opened.
                    if (settingsScreen == null) {
                        settingsScreen = new SettingsForm(this);
                    }
                    settingsScreen.loadSettings();
                    midlet.display.setCurrent(settingsScreen);
                    settingsScreen.rebuildPage();
                }
            }
        }
        else if (d.equals(mainList)) {
            if (c.equals(okCommand)) {
                if (mainList.getSelectedIndex() == 0) { //上次播放
                    int i = 0;
                    try {
                        RecordStore aLastPlayRecord = RecordStore.openRecordStore("LastPlay",true);
                        // i is the stored track count plus one; records 2 through count + 1,
                        // as savePlaylist wrote them, are read, and an empty record is skipped.
                        i = Integer.parseInt(RmsStorage.readStringFrom(aLastPlayRecord, 1,"0"))+1;   //Maximum song ID
                        // This returns only when the stored count is negative; for example, "-1"
                        // gives i=0.
                        if(i<=0){return;}
                        // If reading fails partway, the tracks added so far stay, and the save and
                        // start steps below still run.
                        playerScreen.playlist.deleteAll();
                        String aPath = null;
                        for (int j = 0; j < i - 1; j++) {
                            aPath = RmsStorage.readStringFrom(aLastPlayRecord, j + 2,"");
                            if (aPath.length() > 0) {
                                playerScreen.addTrack(aPath);
                            }
                        }
                        aLastPlayRecord.closeRecordStore();
                    } 
                    catch (Exception e) {}
                    // The rebuilt list is saved again, then playback is positioned at the first
                    // track.
                    playerScreen.savePlaylist();
                    playerScreen.trackIndex = 0;
                    playerScreen.moveTrack(0);
                    display.setCurrent(playerScreen);
                } 
                else if (mainList.getSelectedIndex() == 1) { //文件浏览器

                    if(fileBrowser != null)
                    {
                        // Settings byte 1, bit 0x02, keeps the browser's last folder; when the bit
                        // is clear, each entry to the browser starts at the root.
                        if((RmsStorage.readByte(1) & 0x02) !=0x02)
                        {
                            resetBrowser();
                        }
                        display.setCurrent(fileBrowser);
                    }
                    else
                    {
                        this.showInfo(LangLoader.getString(205));
                    }
                } 
                else if (mainList.getSelectedIndex() == 2) { //收藏列表
                    display.setCurrent(loveList);
                } 
                else if (mainList.getSelectedIndex() == 3) { //输入地址
                    display.setCurrent(urlForm);
                }
            } ///end if(c.ok)
            else if (c.equals(backCommand)) {
                display.setCurrent(this);
            }
        } ///end if(d.menu)
        else if (d.equals(loveList)) {
            if (c.equals(okCommand)) { //load

                int i = loveList.getSelectedIndex();
                if (i >= 0) {
                    String newFile = loveList.getString(i);
                    if (newFile.endsWith("/") && newFile.startsWith("file:///"))  //folder bookmark, file browser only
                    {
                        if (fileBrowser == null) {
                            this.showInfo(LangLoader.getString(205));
                            return;
                        }
                        fileBrowser.fileSystem.openDirectory(newFile.substring(8));
                        fileBrowser.refresh();
                        display.setCurrent(fileBrowser);
                        return;
                    }
                    // The playlist is rebuilt from every favorite, resolved the same way, and
                    // `trackIndex` becomes the position whose resolved path equals the chosen one.
                    // For example, with favorites "sample" and "x.mp3", choosing the first plays
                    // "res:/BandariMusic1.mid" at track 0; with duplicates, the last match wins.
                    newFile=playUrl(newFile);
                    playerScreen.playlist.deleteAll();
                    String aPath=null;
                    for (i = 0; i < loveList.size(); i++) {                            
                        aPath=resolveAlias(loveList.getString(i));
                        playerScreen.addTrack(aPath);
                        if (aPath.equals(newFile))
                        {
                            playerScreen.trackIndex = i;
                        }
                    }
                    playerScreen.savePlaylist();
                } else {
                    this.showInfo(LangLoader.getString(203));
                }
            } 
            else if (c.equals(backCommand)) {
                display.setCurrent(mainList);
            }
        } 
        else if (d.equals(urlForm)) {
            if (c.equals(okCommand)) {
                // The typed address becomes a single-track playlist; `playUrl` starts it and shows
                // the player before the list is saved.
                playerScreen.playlist.deleteAll();
                playerScreen.addTrack(playUrl(urlField.getString()));
                playerScreen.trackIndex = 0;
                playerScreen.savePlaylist();
            } else if (c.equals(backCommand)) {
                display.setCurrent(mainList);
            } else if (c.equals(addCommand)) {
                // The address is stored as typed, so aliases are resolved only when the favorite
                // is played.
                if (addToLoveList(urlField.getString())) this.showInfo(LangLoader.getString(204));
                else this.showAlert("Error@Saving\n保存失败",AlertType.ERROR);
            }
        } 
        else if(d.equals(fileEditor))
        {
            // The browser is shown first for both commands; on a failed save, the error alert is
            // shown over the browser and returns to it when dismissed.
            display.setCurrent(fileBrowser);
            if(c.equals(confirmCommand))
            {
                if(fileEditor.saveAttributes())
                {
                    String i;
                    i=fileEditor.nameField.getString();
                    // A renamed folder gets its trailing "/" back, so the OK branch below still
                    // treats the entry as a folder.
                    if((!i.endsWith("/")) & (fileEditor.originalName.endsWith("/")))
                    {
                        i=i+"/";
                    }
                    fileBrowser.set(fileBrowser.getSelectedIndex(),
                        i,
                        fileBrowser.getImage(fileBrowser.getSelectedIndex()));
                }
                else
                {
                    this.showAlert("Error@Saving\n保存失败",AlertType.ERROR);
                    display.setCurrent(alert,fileBrowser);
                }
            }
            // The editor is closed and dropped after either command; each rename builds a new one.
            fileEditor.close();
            fileEditor=null;
        }
        else if(d.equals(findTextBox))
        {
            // The browser is shown again for both OK and back; only OK passes the text to
            // `selectMatch`.
            display.setCurrent(fileBrowser);
            if (c.equals(okCommand)) {
                fileBrowser.selectMatch(findTextBox.getString());
            }
        }
        else if (d.equals(fileBrowser)) {
            // Read before the command check, so every browser command below acts on the selected
            // entry's name.
            String aFile = fileBrowser.getString(fileBrowser.getSelectedIndex());

            if (c.equals(okCommand)) {
                // Entries ending in "/", and "..", are folders: the browser moves into them and
                // relists.
                if (aFile.endsWith("/") || aFile.equals("..")) { //folder
                    fileBrowser.changeDirectory(aFile);
                    fileBrowser.refresh();
                }
                else if (aFile.length() >= 4)
                {
                    if (aFile.toLowerCase().endsWith(".txt")) //textfile reader
                    {
                        // Text files are streamed into the reader. `readerCommand` is added
                        // together with the first reader, so the home screen can reopen it later.
                        fileBrowser.fileSystem.openFile(aFile);
                        InputStream stream = fileBrowser.fileSystem.openStream();
                        if (reader == null) {
                            reader = new ReaderCanvas(this);
                            this.addCommand(readerCommand);
                        }
                        reader.loadText(stream);
                        reader.open();
                    } 
                    else //playable file
                    {
                        // The chosen file plays first; then the playlist is rebuilt from the
                        // folder's playable, non-.txt files. Because `i` counts only added tracks,
                        // `trackIndex` is the position in the playlist: in a folder of a.txt,
                        // b.mp3 and c.mp3, choosing c.mp3 gives 1.
                        playerScreen.playPath("file:///" + fileBrowser.fileSystem.path + aFile);
                        //put all playable files of the folder into the playlist
                        playerScreen.playlist.deleteAll();
                        String aStr = "";
                        int i = 0;
                        for (int j = 0; j < fileBrowser.fileSystem.getFileNames().size(); j++) {
                            aStr = fileBrowser.fileSystem.getFileNames().elementAt(j).toString();
                            if (fileBrowser.isPlayable(aStr) & (!aStr.toLowerCase().endsWith(".txt"))) {
                                playerScreen.addTrack("file:///" + fileBrowser.fileSystem.path + aStr);
                                if (aStr.equals(aFile)) {
                                    playerScreen.trackIndex = i;
                                }
                                i++;
                            }
                        }
                        playerScreen.savePlaylist();
                        midlet.display.setCurrent(playerScreen);
                    }
                } 
            }///end if(c.ok)
            else if (c.equals(backCommand)) {
                // An empty path means the root, so back goes to the source list. Otherwise the
                // path ends in "/": for "music/rock/", the trailing slash is cut, "rock" is kept,
                // the browser moves up, and "rock" is passed to `selectMatch` to mark the folder
                // just left.
                if (fileBrowser.fileSystem.path.length() == 0) //at the root
                {
                    display.setCurrent(mainList);
                } else {
                    String inc = fileBrowser.fileSystem.path;
                    inc = inc.substring(0, inc.length() - 1);
                    inc = inc.substring(inc.lastIndexOf('/') + 1);
                    fileBrowser.changeDirectory("..");
                    fileBrowser.refresh();
                    fileBrowser.selectMatch(inc);
                }
            } else if (c.equals(addCommand)) {
                // The selected entry is saved as a full file URL; a folder keeps its trailing "/",
                // so it becomes a folder bookmark handled by the favorites branch above.
                if (addToLoveList("file:///" + fileBrowser.fileSystem.path + aFile)) this.showInfo(LangLoader.getString(204));
                else this.showAlert("Error@Saving\n保存失败",AlertType.ERROR);
            } else if (c.equals(findCommand)) {
                display.setCurrent(findTextBox);
            } 
            else if (c.equals(renameCommand)) 
            {
            fileEditor=null;
            // The editor gets the display and the selected entry's URL; its back and confirm
            // commands come back to the `fileEditor` branch above.
            fileEditor=new FileAttribForm(this.display,"file:///" + fileBrowser.fileSystem.path + aFile);
            fileEditor.addCommand(backCommand);
            fileEditor.addCommand(confirmCommand);
            fileEditor.setCommandListener(this);
            } 
            else if(d.equals(findTextBox))
            {
                if(c.equals(okCommand))
                {
                    fileBrowser.selectMatch(findTextBox.getString());
                    display.setCurrent(fileBrowser);
                } 
                else if (c.equals(backCommand)) 
                {
                    display.setCurrent(fileBrowser);
                }
            }
        }


    }
    private void resetBrowser()
    {
                // Called only where `fileBrowser` is non-null; it opens the root (empty path) and
                // relists it.
                fileBrowser.fileSystem.openDirectory("");
            fileBrowser.refresh();
    }
    private void showAlert(String s,AlertType t) {
        //alert
        if (alert == null) {
            alert = new Alert(LangLoader.getString(17));
        }
        alert.setString(s);
        alert.setTimeout(Alert.FOREVER);
        alert.setType(t);
        display.setCurrent(alert);
    }
    public final void showInfo(String string) {
        showAlert(string,AlertType.INFO);
    }
    /**
     * The argument is not used; the home screen is always shown.
     */
    public final void showMain(Object src) {
        display.setCurrent(this);
    }
    public final void applySettings() {
        // Settings byte 0 drives the backlight.
        BacklightControl.setBacklight(RmsStorage.readByte(0));

        if (fileBrowser != null) // For real File browser mode
        {
            // Byte 1 holds the browser flags: 0x01 shows matching files only and 0x08 shows
            // hidden files. Byte 2 chooses which extension groups are allowed.
            fileBrowser.showMatchesOnly = (RmsStorage.readByte(1) & 0x01) == 0x01;
            byte b = RmsStorage.readByte(2);

            // The extension list is built by concatenating the enabled groups and then adding a
            // closing comma. For example, byte 2 = 0x09 gives the audio list, a comma, the custom
            // text from record 2 of "CONFIGS", and a final comma.
            String s="";
            if ((b & 0x01) == 0x01) {
                s += LangLoader.audioExtensions;
            }
            if ((b & 0x02) == 0x02) {
                s += LangLoader.videoExtensions;
            }
            if ((b & 0x04) == 0x04) {
                s += LangLoader.imageExtensions;
            }
            if ((b & 0x08) == 0x08) {
                s += ","+RmsStorage.readString("CONFIGS",2,"");
            }
            if ((b & 0x10) == 0x10) {
                s += LangLoader.textExtensions;
            }
            s += ",";
            fileBrowser.extensions = s;
            fileBrowser.showHidden = ((RmsStorage.readByte(1) & 0x08) == 0x08);
        }
            // The skin is loaded with "0" whether or not a file browser exists.
            playerScreen.loadSkin(String.valueOf(0));
    }
    public final void openEqualizer(String type)
    {
        // Only "fxman", in any letter case, is handled. The screen is built once, and a failed
        // build leaves `equalizer` null, so a later call tries again.
        if(type.equalsIgnoreCase("fxman"))
        {
            if(equalizer==null)
            {
                try
                {
                // If the AMMS equalizer class is missing, the ClassNotFoundException branch shows
                // the two-part message; any other failure while building the screen shows only the
                // first part.
                Class.forName("javax.microedition.amms.control.audioeffect.EqualizerControl");//check that the AMMS equalizer API is present
                    equalizer=new AudioEffectScreen("FXman",this);
                }
                catch(ClassNotFoundException e)
                {
                    this.showAlert(LangLoader.getString(208)+"\n"+LangLoader.getString(209),
                       AlertType.ERROR);
                }
                catch(Exception e)
                {
                    this.showAlert(LangLoader.getString(208),AlertType.ERROR);
                }
            }
        }
    }
    /**
     * Returns null on any failure, such as a missing resource; the callers pass that to
     * `List.append` or store it as an icon, and `List.append` accepts a null image.
     */
    public static Image loadImage(String url) {
        try {
            return Image.createImage(url);
        } catch (Exception ex) {
        }
        return null;
    }
}
