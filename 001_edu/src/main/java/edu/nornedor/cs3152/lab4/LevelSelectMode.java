/*
 * Lays out the level buttons in a grid above a BACK button; level button i is labelled i+1 and,
 * once released, exits with code i.
 */
package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.assets.AssetManager;

/**
 * Chooses one of the 17 levels; the exit code is the level's index in GDXRoot's list, and -1
 * goes back to the menu.
 */
public class LevelSelectMode extends ButtonMode {
	private static final String BACKGROUND_FILE = "shared/menu_background.png";
	private static final String LEVEL_FILE = "shared/level_button.png";
	private static final String BUTTON_FILE = "shared/button.png";
	private static final int LEVEL_COUNT = 17;
	private static final int COLUMNS = 6;

	public LevelSelectMode(GameCanvas canvas, AssetManager manager, int millis) {
		super(canvas, BACKGROUND_FILE, manager, millis);
		for (int i = 0; i < LEVEL_COUNT; i++) {
			// Columns sit 160 pixels apart, centered on the window, with offsets from -2.5 to 2.5;
			// i = 7 is column 1, 240 pixels left of center, and row 1, 120 pixels lower.
			float x = canvas.getWidth() / 2f + (i % COLUMNS - (COLUMNS - 1) / 2f) * 160;
			float y = canvas.getHeight() * 0.75f - (i / COLUMNS) * 120;
			addButton(LEVEL_FILE, x, y, String.valueOf(i + 1), i);
		}
		// Added last, so ESC presses BACK.
		addButton(BUTTON_FILE, canvas.getWidth() / 2f, canvas.getHeight() * 0.15f, "BACK", -1);
	}

	@Override
	protected void drawContent() {
		canvas.drawText("SELECT A LEVEL", font, canvas.getWidth() / 2f, canvas.getHeight() * 0.92f);
	}
}
