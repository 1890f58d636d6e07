/*
 * A menu entry with a command string, display text, enabled and selected flags, and an optional
 * array of child items.
 */
package unnamed;

public final class MenuItem {
	public boolean enabled = true;
	public String text = "LMenu";
	public String command = "MENU1";
	/** 是否有子菜单 */
	public boolean hasChildren = false;
	public boolean selected = false;
	
	/** 子层菜单项 */
	public MenuItem[] children = null;
	
	/**
	 * @param _command 菜单命令
	 * @param _text 显示文字
	 */
	public MenuItem( String _command,String _text) {
		command = _command;
		text = _text;
	}
	
	/**
	 * 添加二级菜单（子菜单）
	 * @param l 另一个菜单项
	 */
	public final void addChild( MenuItem l) {
		// Each call copies the array into one a slot longer and puts the new child last.
		hasChildren=true;
		MenuItem[] t;
		if (children!=null) {
			t=new MenuItem[children.length+1];
			System.arraycopy(children,0,t,0,children.length);
		}else{
			t=new MenuItem[1];
		}
		t[t.length-1]= l;
		children= t;
	}
}
