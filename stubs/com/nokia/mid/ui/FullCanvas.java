// Stand-in for Nokia's device API (com.nokia.mid.ui.FullCanvas), which no registry serves:
// an abstract MIDP Canvas that takes the whole screen, and nothing more.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;
	public static final int KEY_SOFTKEY3 = -5;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
