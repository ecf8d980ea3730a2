/*
 * Offers four toggle buttons and BACK, all with exit code 0. pressed tells them apart by identity,
 * so only BACK reaches ButtonMode's exit. After each toggle, the state of all four settings is
 * written out and the labels are rebuilt from the live state. BACK, added last, is also what ESC
 * presses, and source is only stored here for the caller to read.
 */
package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorldController;
import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;

/**
 * Turns music, sound, hard mode and fullscreen on and off. Each change applies at once and is
 * written to settings.cfg as music;sound;hardMode;fullscreen, the form GDXRoot reads at start.
 * Back returns to where the settings were opened from.
 */
public class SettingsMode extends ButtonMode {
	private static final String BACKGROUND_FILE = "shared/menu_background.png";
	private static final String BUTTON_FILE = "shared/button.png";
	private static final String SETTINGS_FILE = "settings.cfg";
	/** The window size that leaving fullscreen returns to */
	private static final int WINDOW_WIDTH = 1280;
	private static final int WINDOW_HEIGHT = 720;

	private final AudioController audio;
	private final DispossessedWorldController controller;
	private final Button music;
	private final Button sound;
	private final Button hard;
	private final Button fullscreen;
	/** 1 when opened from the menu, 2 from the pause menu */
	private int source;

	public SettingsMode(GameCanvas canvas, AssetManager manager, AudioController audio, DispossessedWorldController controller) {
		super(canvas, BACKGROUND_FILE, manager, 1);
		this.audio = audio;
		this.controller = controller;
		float x = canvas.getWidth() / 2f;
		float y = canvas.getHeight() * 0.7f;
		music = addButton(BUTTON_FILE, x, y, "", 0);
		sound = addButton(BUTTON_FILE, x, y - 80, "", 0);
		hard = addButton(BUTTON_FILE, x, y - 160, "", 0);
		fullscreen = addButton(BUTTON_FILE, x, y - 240, "", 0);
		addButton(BUTTON_FILE, x, y - 360, "BACK", 0);
		// The labels start empty and can only be filled once all four buttons exist.
		label();
	}

	public int getSource() {
		return source;
	}

	public void setSource(int value) {
		source = value;
	}

	private static String onOff(boolean value) {
		return value ? "ON" : "OFF";
	}

	private void label() {
		music.label = "MUSIC " + onOff(audio.getMusicOn());
		sound.label = "SOUND " + onOff(audio.getSoundOn());
		hard.label = "HARD MODE " + onOff(UnitObject.isHardMode());
		fullscreen.label = "FULLSCREEN " + onOff(Gdx.graphics.isFullscreen());
	}

	@Override
	protected void pressed(Button button) {
		if (button == music) {
			audio.setMusicOn(!audio.getMusicOn());
		} else if (button == sound) {
			audio.setSoundOn(!audio.getSoundOn());
		} else if (button == hard) {
			// The new value is the opposite of UnitObject's current state, so the toggle flips
			// what units use.
			controller.setHardMode(!UnitObject.isHardMode());
		} else if (button == fullscreen) {
			if (Gdx.graphics.isFullscreen()) {
				// Leaving fullscreen returns to a fixed 1280 by 720 window; entering it takes the
				// monitor's current display mode.
				Gdx.graphics.setWindowedMode(WINDOW_WIDTH, WINDOW_HEIGHT);
			} else {
				Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
			}
		} else {
			super.pressed(button);
			return;
		}
		// The file is overwritten, not appended; for example, true;false;false;true means music
		// on, sound off, normal mode and fullscreen.
		Gdx.files.local(SETTINGS_FILE).writeString(audio.getMusicOn() + ";" + audio.getSoundOn() + ";"
				+ UnitObject.isHardMode() + ";" + Gdx.graphics.isFullscreen(), false);
		label();
	}

	@Override
	protected void drawContent() {
		canvas.drawText("SETTINGS", font, canvas.getWidth() / 2f, canvas.getHeight() * 0.9f);
	}
}
