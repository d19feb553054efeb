/*
 * Provides a full-screen game canvas base class: subclasses supply initGame and updateGame, and
 * run drives a fixed-rate loop that calls updateGame once initialized is set, then copies the
 * off-screen back buffer to the screen. Key events are folded into one static bitmask, keyState,
 * which game code polls through the is* methods. Static name-keyed slot tables cache images and
 * tone sounds. The record stores "hs" and "s" persist high scores and settings under fixed record
 * IDs. setMidlet must run before the loop's first frame, since run uses backGraphics, and
 * startGame must run before any image is loaded, since initImages allocates the image tables.
 */
package torrinex;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends FullCanvas implements Runnable {

	static public final String appName = "torrinex";
	
	static public final boolean enabled=true;
	
	static public GameMidlet midlet=null;
	
	/**
	 * Set true by hideNotify and pauseApp, and false by showNotify, startApp and startGame.
	 */
	static public boolean paused = true;
	/**
	 * Gates updateGame in run, so frames before startGame finishes only repaint the back buffer.
	 */
	static public boolean initialized = false;
	
	static protected Image backBuffer = null;
	static public int screenWidth, screenHeight;
	static public Graphics backGraphics = null;
		
	static protected Thread gameThread = null;
	/**
	 * Target frame period in milliseconds: an update taking 30 ms is followed by a 70 ms sleep,
	 * giving about ten frames a second.
	 */
	static public final int frameDelay = 100;
	long frameStart, frameTime;
	
	/**
	 * Bitmask of keys currently held, one bit per KEY_* constant; bit 0 is unused and the highest
	 * bit is 24.
	 */
	static public int keyState = 0;
	static public final int KEY_UP		= (1<<1);
	static public final int KEY_LEFT	= (1<<2);
	static public final int KEY_DOWN	= (1<<3);
	static public final int KEY_FIRE	= (1<<4);
	static public final int KEY_RIGHT	= (1<<5);
	static public final int KEY_GAME_A	= (1<<6);
	static public final int KEY_GAME_B	= (1<<7);
	static public final int KEY_GAME_C	= (1<<8);
	static public final int KEY_GAME_D	= (1<<9);
	static public final int KEY_0		= (1<<10);
	static public final int KEY_1		= (1<<11);
	static public final int KEY_2		= (1<<12);
	static public final int KEY_3		= (1<<13);
	static public final int KEY_4		= (1<<14);
	static public final int KEY_5		= (1<<15);
	static public final int KEY_6		= (1<<16);
	static public final int KEY_7		= (1<<17);
	static public final int KEY_8		= (1<<18);
	static public final int KEY_9		= (1<<19);
	static public final int KEY_STAR	= (1<<20);
	static public final int KEY_HASH	= (1<<21);
	static public final int KEY_SOFT_LEFT = (1<<22);
	static public final int KEY_SOFT_RIGHT= (1<<23);
	static public final int KEY_SELECT= (1<<24);
	
	abstract protected void initGame();
	abstract protected void updateGame();
					
	protected static boolean debugLog=true;
		
	static public final int MAX_IMAGES = 100; 
	/**
	 * Parallel to imageNames; a null entry marks a free slot.
	 */
	static public Image[] images;	
	static public String[] imageNames;		

	static public final int MAX_SOUNDS = 10; 
	static public Sound[] sounds = new Sound[MAX_SOUNDS];	 
	static public String[] soundNames = new String[MAX_SOUNDS];
	
	/**
	 * Indexed by the SETTING_* constants and stored one byte each as records 1 to 3 of store "s";
	 * playSound treats a SETTING_SOUND value above 0 as on.
	 */
	static public int[] settings = new int[] {1,1,1};
	
	static public final int SETTING_SOUND = 0;
	static public final int SETTING_EFFECTS = 1;
	static public final int SETTING_MUSIC = 2;
		
	/**
	 * Stored names are padded or cut to exactly this many chars so that loadScores can read a
	 * fixed count back.
	 */
	static public final int NAME_LENGTH = 6; 
	static public String playerName="Oyuncu";
	static public String[] playerNames = new String[] {"Kartal", "Aslan", "Kaplan", "Pars", "Atmaca"};
	/**
	 * Parallel to playerNames; entry i is saved with name i as record i+1 of store "hs".
	 */
	static public int[] scores = new int[] {10000, 5000, 2500, 1250, 625};
	
	/**
	 * Writes one record per score entry, then one for playerName, to store "hs". With firstTime it
	 * appends them, and RMS numbers them from 1, so a fresh store gets IDs 1 to 6; otherwise it
	 * overwrites those IDs in place. Any exception returns false.
	 */
	static protected boolean saveScores(boolean firstTime) {
		try {			
			for (int i=0; i<playerNames.length; i++) {
				// Padding example: "Pars" has 4 chars, so two spaces are added, giving "Pars  ".
				if (playerNames[i].length()<NAME_LENGTH) {
					int len = NAME_LENGTH - playerNames[i].length();
					for (int j=0; j<len; j++) {
						playerNames[i] = playerNames[i] + " ";
					}
				}
				else if (playerNames[i].length()>NAME_LENGTH) {
					String temp = "";
					for (int j=0; j<NAME_LENGTH; j++) {
						temp += playerNames[i].charAt(j);
					}
					playerNames[i] = temp;
				}
			} 	
			
			RecordStore rs = RecordStore.openRecordStore("hs", true);   
			
			for (int i=0; i<playerNames.length; i++) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				// writeChars writes two bytes per char, so each score record is 6 * 2 + 4 = 16
				// bytes.
				dos.writeChars(playerNames[i]);
				dos.writeInt(scores[i]);
				byte[] data = baos.toByteArray();
				if (firstTime) {
					rs.addRecord(data, 0, data.length);
				}
				else {
					rs.setRecord(i+1, data, 0, data.length);
				}	
				baos.close();
				dos.close();
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);					
	    	dos.writeChars(playerName);
	    	byte[] data = baos.toByteArray();
	    	if (firstTime) {
		   		rs.addRecord(data, 0, data.length);	
			}
	    	else {
		   		// The player-name record follows the score records, at ID 6 for five scores.
		   		rs.setRecord(playerNames.length+1, data, 0, data.length);
			}
	    	baos.close();
	    	dos.close();	

			rs.closeRecordStore();
			return true;
		} 
		catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * On an empty store it seeds the defaults through saveScores(true) and returns that result.
	 * Otherwise it reads records 1..n into playerNames and scores, then record n+1 into
	 * playerName. Any read or format error returns false.
	 */
	static public boolean loadScores() {
		try {
			RecordStore rs = RecordStore.openRecordStore("hs", true);   
			if(rs.getNumRecords()==0) {
				rs.closeRecordStore();
		   		return saveScores(true);
		   	}
			for (int i=0; i<playerNames.length; i++) {
			   	byte[] data = rs.getRecord(i+1);      
		    	ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				playerNames[i] = "";
				// Reads exactly NAME_LENGTH chars, matching the fixed-width names that saveScores
				// writes.
				for (int j=0; j<NAME_LENGTH; j++) {
					playerNames[i] += dis.readChar();
				}
				scores[i] = dis.readInt();
				bais.close();
		   		dis.close();
			}
		   	byte[] data = rs.getRecord(playerNames.length+1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);					
			playerName="";
	    	for(int i=0;i<NAME_LENGTH;i++) playerName += dis.readChar();
	    	bais.close();
	    	dis.close();
			rs.closeRecordStore();					
		} 
		catch(Exception e) {			
			return false;
		}
		return true;	
	}

	/**
	 * On first run it writes each default setting as a one-byte record; on later runs it reads the
	 * records back into settings.
	 */
	static protected boolean loadSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore("s",true);
			
			if(rs.getNumRecords()==0) {
				for(int i=0;i<settings.length;i++) {
					byte[] data = new byte[1];
					data[0] = (byte)settings[i];
					rs.addRecord(data, 0, data.length);	  
				}
			}
			else {
				for(int i=0;i<settings.length;i++) {
					byte[] data = rs.getRecord(i+1);
					// data[0] is a signed byte, so stored values above 127 come back negative.
					settings[i] = data[0];
				}
			}
			
			rs.closeRecordStore();			
		} 
		catch(Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Calls loadSettings first so that the store and its records exist before setRecord. It then
	 * updates both memory and record index+1. An index outside 0..2 throws inside the try block,
	 * and the method returns false.
	 */
	static public boolean setSetting(int index, int value) {
		if (loadSettings()) {
			try {
				settings[index] = value;
				byte[] data = new byte[1];
				data[0] = (byte)value;
				RecordStore rs = RecordStore.openRecordStore("s",true);
				rs.setRecord(index+1, data, 0, data.length);
				rs.closeRecordStore();
			} 
			catch(Exception e) {
				return false;
			}		
			return true;
		}
		else return false;				
	}
			
	/**
	 * Sizes the back buffer to the canvas; backGraphics is the surface that updateGame draws on.
	 */
	public void setMidlet(GameMidlet midlet) {
		GameCanvas.midlet = midlet;
		
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		
		backBuffer = Image.createImage( screenWidth,screenHeight );
		backGraphics = backBuffer.getGraphics();				
	}	
	
	/**
	 * Resets the image and sound tables before the subclass loads its own, then sets initialized
	 * so that run begins calling updateGame.
	 */
	public void startGame() {
		initImages();
		clearSounds();		
		initGame();					
		initialized = true;
		GameCanvas.paused = false;
	}
		
	/**
	 * Only copies the buffer; all drawing happens into backGraphics during updateGame.
	 */
	protected void paint( Graphics g ) {     
	g.drawImage( backBuffer, 0, 0, Graphics.TOP|Graphics.LEFT );
	}

	public void run() {           
		while (true) {              	  
			frameStart = System.currentTimeMillis();     
			
			// Resets the clip each frame, so a clip left by game code in the previous frame does
			// not restrict drawing.
			backGraphics.setClip( 0,0, screenWidth,screenHeight );								
			
			if(initialized) updateGame();
						
			repaint();	
			// Blocks until paint has run, so the measured frame time includes painting, and the
			// next update does not draw while the buffer is being copied.
			serviceRepaints();		
			frameTime = System.currentTimeMillis() - frameStart;
			// Sleeps only for the rest of the period; a frame over 100 ms goes straight to the
			// next one.
			if (frameTime < frameDelay) {
				try {
					synchronized(this) {Thread.sleep(frameDelay - frameTime);}
				} 
				catch (Exception e) {}
			}	
		}			    
	}
	
	/**
	 * Ends the application through the midlet, which must have been set by setMidlet.
	 */
	static public void quit() {		
		gameThread = null;
		System.gc();	
		midlet.exitApp();
	}
	
	protected void hideNotify(){ 
		GameCanvas.paused = true;
	}
	
	protected void showNotify(){ 
		GameCanvas.paused = false; 
	}
				
	/**
	 * Works in two passes. The first maps raw codes for digits, star, pound and the FullCanvas
	 * soft keys; the second maps the same code through getGameAction. One key can therefore set
	 * two bits, for example KEY_2 and KEY_UP where the device maps 2 to UP.
	 */
	protected void keyPressed( int keyCode ) {     
				
		switch (keyCode) {	
			
			case Canvas.KEY_NUM0:
				keyState |= KEY_0;
				break;
			case Canvas.KEY_NUM1:
				keyState |= KEY_1;
				break;
			case Canvas.KEY_NUM2:
				keyState |= KEY_2;
				break;
			case Canvas.KEY_NUM3:
				keyState |= KEY_3;
				break;
			case Canvas.KEY_NUM4:
				keyState |= KEY_4;
				break;
			case Canvas.KEY_NUM5:
				keyState |= KEY_5;
				break;	
			case Canvas.KEY_NUM6:
				keyState |= KEY_6;
				break;
			case Canvas.KEY_NUM7:
				keyState |= KEY_7;
				break;
			case Canvas.KEY_NUM8:
				keyState |= KEY_8;
				break;
			case Canvas.KEY_NUM9:
				keyState |= KEY_9;
				break;	
			case Canvas.KEY_STAR:
				keyState |= KEY_STAR;
				break;
			case Canvas.KEY_POUND:
				keyState |= KEY_HASH;
				break;
			case KEY_SOFTKEY1: // left soft key
				keyState |= KEY_SOFT_LEFT;
				break;
			case KEY_SOFTKEY2: // right soft key
				keyState |= KEY_SOFT_RIGHT;
				break;
			case KEY_SOFTKEY3: // select key
				keyState |= KEY_SELECT;
				break;	                
			default:
				break;
		}
		
		keyCode = super.getGameAction( keyCode );
	
		switch (keyCode) {
			case Canvas.UP: 
				keyState |= KEY_UP;
				break;
			case Canvas.LEFT: 
				keyState |= KEY_LEFT;
				break;
			case Canvas.DOWN: 
				keyState |= KEY_DOWN;
				break;
			case Canvas.RIGHT: 
				keyState |= KEY_RIGHT;
				break;
			case Canvas.FIRE: 
				keyState |= KEY_FIRE;
				break;
			case Canvas.GAME_A: 
				keyState |= KEY_GAME_A;
				break;
			case Canvas.GAME_B: 
				keyState |= KEY_GAME_B;
				break;
			case Canvas.GAME_C: 
				keyState |= KEY_GAME_C;
				break;
			case Canvas.GAME_D: 
				keyState |= KEY_GAME_D;
				break;
			default: 
				break;
		}	
	}
	
	/**
	 * Mirrors keyPressed and clears the same bits, so a key that set two bits on press clears both
	 * on release.
	 */
	protected void keyReleased( int keyCode ) {     
				
		switch (keyCode) {	
			
			case Canvas.KEY_NUM0:
				keyState &= ~KEY_0;
				break;
			case Canvas.KEY_NUM1:
				keyState &= ~KEY_1;
				break;
			case Canvas.KEY_NUM2:
				keyState &= ~KEY_2;
				break;
			case Canvas.KEY_NUM3:
				keyState &= ~KEY_3;
				break;
			case Canvas.KEY_NUM4:
				keyState &= ~KEY_4;
				break;
			case Canvas.KEY_NUM5:
				keyState &= ~KEY_5;
				break;	
			case Canvas.KEY_NUM6:
				keyState &= ~KEY_6;
				break;
			case Canvas.KEY_NUM7:
				keyState &= ~KEY_7;
				break;
			case Canvas.KEY_NUM8:
				keyState &= ~KEY_8;
				break;
			case Canvas.KEY_NUM9:
				keyState &= ~KEY_9;
				break;	
			case Canvas.KEY_STAR:
				keyState &= ~KEY_STAR;
				break;
			case Canvas.KEY_POUND:
				keyState &= ~KEY_HASH;
				break;
			case KEY_SOFTKEY1: // left soft key
				keyState &= ~KEY_SOFT_LEFT;
				break;
			case KEY_SOFTKEY2: // right soft key
				keyState &= ~KEY_SOFT_RIGHT;
				break;
			case KEY_SOFTKEY3: // select key
				keyState &= ~KEY_SELECT;
				break;		
			default:
				break;
		}
	     
		keyCode = super.getGameAction( keyCode );
	     
		switch (keyCode) {
			case Canvas.UP: 
				keyState &= ~KEY_UP;
				break;
			case Canvas.LEFT: 
				keyState &= ~KEY_LEFT;
				break;
			case Canvas.DOWN: 
				keyState &= ~KEY_DOWN;
				break;
			case Canvas.RIGHT: 
				keyState &= ~KEY_RIGHT;
				break;
			case Canvas.FIRE: 
				keyState &= ~KEY_FIRE;
				break;
			case Canvas.GAME_A: 
				keyState &= ~KEY_GAME_A;
				break;
			case Canvas.GAME_B: 
				keyState &= ~KEY_GAME_B;
				break;
			case Canvas.GAME_C: 
				keyState &= ~KEY_GAME_C;
				break;
			case Canvas.GAME_D: 
				keyState &= ~KEY_GAME_D;
				break;				
			default:
				break;
		}	
	}
	
	static protected void clearSounds() {
		for(int i=0;i<sounds.length;i++) {
			sounds[i]=null;
			soundNames[i]=null;
		}	
	}
	
	/**
	 * Returns at once if the name is already loaded; otherwise it stores the name and sound in the
	 * first free slot. The file is read from "/torrinex/res/snd/<name>.wav", and size is the
	 * largest byte count read.
	 */
	static public void loadSound(String soundName, int size) {
		int index=0; 
					
		for(index=0;index<soundNames.length;index++) {
			if(soundNames[index]!=null && soundNames[index].compareTo(soundName)==0) return;
		}
				
		if(index==soundNames.length) {
			for(index=0;index<soundNames.length;index++) {
				if(soundNames[index]==null) break;
			}
		}
			
		soundNames[index] = soundName;
		sounds[index] = readSound("/" + appName + "/res/snd/" + soundName + ".wav",size);
	}
	
	/**
	 * Reads up to size bytes in one read call and trims the array to the count actually read, then
	 * builds a tone-format Sound from it. Any failure returns null, which leaves a named slot
	 * whose sound is null.
	 */
	static protected Sound readSound(String soundPath, int size)  {
		try {
			DataInputStream inStream = new DataInputStream(midlet.getClass().getResourceAsStream(soundPath));
			byte[] soundData = new byte[size];
			int len = inStream.read(soundData);
			byte[] strippedData = new byte[len];
			System.arraycopy(soundData, 0, strippedData, 0, strippedData.length);
			Sound snd = new Sound(strippedData, Sound.FORMAT_TONE);
			inStream.close();
			return snd;
		} 
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Finds the sound by name and does nothing when SETTING_SOUND is 0 or below. Stopping before
	 * play restarts a sound that is still playing. Any exception, including one from a null sound,
	 * is swallowed.
	 */
	static public void playSound(String soundName, int playLoop) {
			try {			
				if (settings[SETTING_SOUND] > 0) {
					for (int i=0; i<soundNames.length; i++) {
						if ((soundNames[i]!=null) && (soundNames[i].compareTo(soundName)==0)) {
							sounds[i].stop();
							sounds[i].play(playLoop);
							break;
						}	
					}		
				}
			}
			catch(Exception e) {}		
	}

	/**
	 * Replaces both tables, dropping every cached image.
	 */
	static protected void initImages() {
		images = new Image[MAX_IMAGES];
		imageNames = new String[MAX_IMAGES];
		for(int i=0;i<MAX_IMAGES;i++) { images[i]=null; imageNames[i]=null; }
	}
			
	/**
	 * Returns if the name is cached. Otherwise it tries to load into the first free slot only; a
	 * failed createImage leaves that slot null and stops the search. The path is
	 * "/torrinex/res/img/<name>.png".
	 */
	static public void loadImage(String imageName) {
		
		for(int i=0;i<MAX_IMAGES;i++) {
			if(images[i]!=null && imageNames[i].compareTo(imageName)==0) return;
		}
		
		int i=0;
		for(i=0;i<MAX_IMAGES;i++) {
			if(images[i]==null) {
				try {								
	              	images[i] = Image.createImage("/" + appName + "/res/img/" + imageName + ".png");
					imageNames[i] = imageName;
				} 
				catch (Exception e) {}
				break;
			}
		}
		
		if(i==MAX_IMAGES) GameCanvas.logError("maximum number of bitmaps reached");
	}	
	
	/**
	 * Loads the image on a cache miss, so callers need not call loadImage first.
	 */
	static public Image getImage(String imageName) {
		for(int i=0;i<MAX_IMAGES;i++) {
			if((images[i]!=null) && (imageNames[i].compareTo(imageName)==0)) return images[i];
		}		
		loadImage(imageName);
		// look up once more; a failed load gives null
		for(int i=0;i<MAX_IMAGES;i++) {
			if((images[i]!=null) && (imageNames[i].compareTo(imageName)==0)) return images[i];
		}
		return null;
	}		    
	
	static public void debugPrint(String msg) {
		if (debugLog) System.out.println(msg);
	}
			
	static public void logException(Exception e) {
		if (debugLog) 
			debugPrint("[Exception: " + e.toString() + "] " + e.getMessage());
	}

	/**
	 * Wraps the message in an Exception to reuse the logException format, e.g. "[Exception:
	 * java.lang.Exception: msg] msg".
	 */
	static public void logError(String message) {
		try {
			throw new Exception(message);
		} 
		catch(Exception e) {
			logException(e);
		}
	}
    	
	static public void clearKeys() {
		keyState = 0;
	}
	
	static public boolean isUp() {
		// Tests against greater than 0, which holds because every key bit lies below the sign bit.
		if ((keyState & KEY_UP)>0) return true;
		else return false;			
	}
	
	static public boolean isLeft() {
		if ((keyState & KEY_LEFT)>0) return true;
		else return false;			
	}
	
	static public boolean isDown() {
		if ((keyState & KEY_DOWN)>0) return true;
		else return false;			
	}
	
	static public boolean isFire() {
		if ((keyState & KEY_FIRE)>0) return true;
		else return false;			
	}
	
	static public boolean isRight() {
		if ((keyState & KEY_RIGHT)>0) return true;
		else return false;			
	}
		
	static public boolean isSoftLeft() {
		if ((keyState & KEY_SOFT_LEFT)>0) return true;
		else return false;			
	}
	
	static public boolean isSoftRight() {
		if ((keyState & KEY_SOFT_RIGHT)>0) return true;
		else return false;			
	}
	
	static public boolean isKey1() {
		if ((keyState & KEY_1)>0) return true;
		else return false;			
	}
	
	static public boolean isKey3() {
		if ((keyState & KEY_3)>0) return true;
		else return false;			
	}	
}
