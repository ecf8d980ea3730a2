package edu.nornedor.cs3152.lab4.utils;

import com.badlogic.gdx.Screen;

/**
 * Receives a screen's request to leave, with a code that tells the listener what comes next.
 */
public interface ScreenListener {
	/**
	 * @param screen   the screen that wants to exit
	 * @param exitCode the screen's own code for the reason
	 */
	public void exitScreen(Screen screen, int exitCode);
}
