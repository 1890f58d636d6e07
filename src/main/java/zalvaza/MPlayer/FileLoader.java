/*
 * Calls PlayerCanvas.openMedia on a new thread so the caller does not block. Only mode 1 does
 * anything, and it uses only the first stored path.
 */
package zalvaza.MPlayer;

final public class FileLoader implements Runnable{
	private PlayerCanvas player;
	private int mode;
	private String[] paths;
	private Thread worker;
	
	public FileLoader(PlayerCanvas _player){
		player = _player;
		paths = new String[2];
	}
	
	public final void start(int _mode, String path1, String path2){
		mode = _mode;
		paths[0] = path1;
		paths[1] = path2;
		worker = new Thread(this);
		worker.start();
	}
	
	public final void run(){
		if(mode == 1){
			System.out.println("Start Load File");
			player.openMedia(paths[0]);
			System.out.println("Start Load File----OK");
		}
	}
}
