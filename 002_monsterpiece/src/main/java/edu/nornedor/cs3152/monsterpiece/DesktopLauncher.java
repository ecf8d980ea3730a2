package edu.nornedor.cs3152.monsterpiece;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.audio.Lwjgl3Audio;

import edu.nornedor.gdiac.audio.AudioEngine;

/**
 * Starts Monsterpiece in a desktop window. The board is 19 columns by 12 rows of 50-pixel tiles
 * inside the HUD, which makes an 1100 x 900 window; the shaders need GL 3.3 core, and movement is
 * counted per frame at 60 fps.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Monsterpiece");
		config.setWindowedMode(GDXRoot.WIDTH, GDXRoot.HEIGHT);
		config.setOpenGLEmulation(Lwjgl3ApplicationConfiguration.GLEmulation.GL30, 3, 3);
		config.setForegroundFPS(60);
		// AudioController casts Gdx.audio to an AudioEngine, so the application creates one.
		new Lwjgl3Application(new GDXRoot(), config) {
			@Override
			public Lwjgl3Audio createAudio(Lwjgl3ApplicationConfiguration configuration) {
				return new AudioEngine(16, 9, 512);
			}
		};
	}
}
