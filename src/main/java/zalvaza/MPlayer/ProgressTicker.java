package zalvaza.MPlayer;

import javax.microedition.lcdui.Canvas;

final public class ProgressTicker implements Runnable{
	private PlayerCanvas player;
	
	public ProgressTicker(PlayerCanvas _player){
		player = _player;
	}
	
	/**
	 * Repeats the action of the held key every 200 ms and adds 200 to player.holdTime each pass.
	 * The loop exits only once player.lastKeyCode is 0, so a key release has to reset that field.
	 */
	public final void run(){
		int result;
		while(true){
			switch(player.lastKeyCode){
				case Canvas.KEY_POUND:// -
					// Steps the rate by normalRate/100; with normalRate 100000 that is 1000. Key 9 below
					// adds (normalRate<<2)/100, four times as much. A result of -1 means the player
					// has no rate control, so no text is shown.
					result = player.controls.changeRate(-player.controls.normalRate/100);
					if(result != -1) player.showText(LangLoader.getString(101) + player.controls.getRatePercent() + "%", 500);
					break;
					
				case Canvas.KEY_NUM9:// +
					result = player.controls.changeRate((player.controls.normalRate<<2)/100);
					if(result != -1)	player.showText(LangLoader.getString(101) + player.controls.getRatePercent() + "%", 500);
					break;
	 
				case Canvas.KEY_NUM0: // RESET
					result = player.controls.setRate(player.controls.normalRate);
					if(result != -1)	player.showText(LangLoader.getString(101) + "100%", 500);
					break;

				case Canvas.KEY_NUM2: // Pitch Up
					// Steps pitch by 1000; getPitchSemitones divides pitch by 1000 for display.
					result = player.controls.adjustPitch(1000);
					if(result != -1)	player.showText(LangLoader.getString(103) + player.controls.getPitchSemitones(), 500);
					break;
	 
				case Canvas.KEY_NUM8: // Pitch Down
					result = player.controls.adjustPitch(-1000);
					if(result != -1)	player.showText(LangLoader.getString(103) + player.controls.getPitchSemitones(), 500);
					break;

				case Canvas.KEY_NUM7: // Volume Up
					result = player.controls.changeVolume(player.volumeStep);
					if(result != -1)	player.showText(LangLoader.getString(102) + player.controls.volume + "%", 500);
					break;

				case Canvas.KEY_STAR: // Volume Down
					result = player.controls.changeVolume(-player.volumeStep);
					if(result != -1)	player.showText(LangLoader.getString(102) + player.controls.volume + "%", 500);
					break;
			}
			
			try{
				Thread.sleep(200);
				player.holdTime += 200;
			}catch(InterruptedException ie){}
			// The code checks for release only after sleeping, so every key press runs at least
			// one action.
			if(player.lastKeyCode==0)	break;
		}
	}
	
	
}
