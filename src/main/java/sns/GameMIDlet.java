/*
 * MIDlet entry point that builds a single cGame canvas and keeps it, the display and itself in
 * static fields for other classes.
 */
package sns;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet{
	public static GameMIDlet _inst;
    public static cGame _game;
	public static Display display;
	
	public GameMIDlet() {
		_inst = this;
		display = Display.getDisplay(this);

		_game = new cGame(this, display);
	}

	/**
	 * The platform calls this on first start and on every resume, so Init runs each time the game
	 * is shown.
	 */
	public void startApp() {
		if (_game != null) {
			display.setCurrent(_game);
			_game.Init();  
		}
		
	}

	public static void SetLowScreen() {
		display.setCurrent(_game);
	}

	public void pauseApp() {
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		_inst = null;
	}
	
	//PRODUCT PROTECT
	public static long _protection = 0x31415926L;
}
