// Stand-in for Nokia's device API (com.nokia.mid.ui.FullCanvas), which no registry serves:
// an abstract MIDP Canvas that takes the whole screen, and nothing more.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
