/*
 * Shows and edits one file's name and its readable, writable and hidden flags. The constructor
 * starts run on its own thread. run opens the file read-write, shows a loading screen, builds a
 * text field and three check boxes from the file's current state, then shows this form.
 * saveAttributes writes the boxes back and renames the file, and close releases the connection.
 * Both rely on run having finished: until then the connection and fields are null, and
 * saveAttributes returns false.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import zalvaza.MPlayer.LangLoader;

/**
 * 显示文件属性窗体
 */
public final class FileAttribForm extends Form implements Runnable{
	// Alerts
	private final static Displayable errorAlert= new Alert("Error","不能打开文件",null,AlertType.ERROR);

	private Display display;
	private FileConnection connection= null;
	private String path;
	private ChoiceGroup attributes= null;
	public TextField nameField= null;
	/** 原文件名 */
	public String originalName;
	
	public FileAttribForm( Display display, String path_){
		super( LangLoader.getString(305));
		path= path_;
		this.display= display;

		new Thread( this).start();
	}
	
	/**
	 * 保存文件属性（重命名，更改属性等）
	 * @return 出现错误返回false
	 */
	public final boolean saveAttributes(){
		try{
			// Indexes 0, 1 and 2 follow the order in which run appends the three boxes.
			this.connection.setReadable( attributes.isSelected(0) );
			this.connection.setWritable( attributes.isSelected(1) );
			this.connection.setHidden( attributes.isSelected(2) );
			
			// The comparison ignores case, so a name that differs only in letter case is not
			// renamed.
			if( !originalName.equalsIgnoreCase(nameField.getString()) )
				this.connection.rename( nameField.getString() );

			return true;
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("FileATTRIB ERROR! @SaveIt");
		}
		return false;
	}
	
	/**
	 * 关闭文件接口（保存或返回后）
	 */
	public final void close(){
		try{
			this.connection.close();
		}catch(Exception e){}
	}
	
	public final void run(){
		try{
			connection= (FileConnection)Connector.open( path,Connector.READ_WRITE);
			
			// Load UI
			LoadingCanvas loadingCanvas= new LoadingCanvas(this);
			display.setCurrent( loadingCanvas);
			loadingCanvas.setMessage("装载UI(1)");
			
			System.out.println("Attrib_Load:"+path);
			
			// 文件属性 UI
			loadingCanvas.setMessage("装载数据");
			attributes= new ChoiceGroup("文档属性",ChoiceGroup.MULTIPLE);
			attributes.append("可读[can read]",null);
			attributes.append("可写[can write]",null);
			attributes.append("隐藏的[hidden]",null);
			
			attributes.setSelectedIndex(0,connection.canRead());
			attributes.setSelectedIndex(1,connection.canWrite());
			attributes.setSelectedIndex(2,connection.isHidden());
			originalName= connection.getName();
			nameField= new TextField("文件名",originalName,255,TextField.ANY);
			
			append( nameField);
			append( attributes);
			display.setCurrent( this);
		}catch(Exception ef){
			// Any failure, including failing to open the file, leaves the form unshown and shows
			// the error alert instead.
			display.setCurrent( errorAlert);
		}
	}
}
