// Stand-in for Nokia's device API (com.nokia.mid.sound.Sound), which no registry serves: the
// phone's sound device, with the members the game calls. It plays nothing.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
