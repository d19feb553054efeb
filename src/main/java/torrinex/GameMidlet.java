/*
 * Boots the game: launch builds the FoursGame canvas once, attaches it, shows it, starts its frame
 * thread and calls startGame, while the lifecycle callbacks toggle GameCanvas.paused.
 */
package torrinex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
		
	public boolean started = false;	
	protected static FoursGame screen;
			
	public void launch() {	
		if (!started) {
			screen = new FoursGame();
			screen.setMidlet(this); 
			Display.getDisplay(this).setCurrent(screen);
			 
			// The thread starts before startGame, so its first frames run with initialized false
			// and only repaint.
			screen.gameThread = new Thread(screen);
			try {
				screen.gameThread.start();     
			}
			catch (Exception e) {}
			
			screen.startGame();
			started = true;
		}			
	}
	
	protected void startApp() throws MIDletStateChangeException {
		launch();
		GameCanvas.paused = false;
	}
	
	protected void pauseApp() {
		GameCanvas.paused = true;
		this.notifyPaused();		
	}
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}
	
	public void exitApp() {
		try {			
			destroyApp(true);
			this.notifyDestroyed(); 
		}
		catch(Exception e)  {}
	}	
}
