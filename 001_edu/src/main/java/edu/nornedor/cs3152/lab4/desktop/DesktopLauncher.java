package edu.nornedor.cs3152.lab4.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import edu.nornedor.cs3152.lab4.GDXRoot;

/**
 * Starts Dispossessed in a 1280 x 720 window: a 25.6 x 14.4 world at 50 pixels a unit.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Dispossessed");
		config.setWindowedMode(1280, 720);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new GDXRoot(), config);
		// The game has quit; the Swing tuning windows would keep the program running.
		System.exit(0);
	}
}
