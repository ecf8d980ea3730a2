package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.assets.AssetManager;

/**
 * The main menu. It first loads what the game queued in the asset manager, then offers Play (1),
 * Level select (2), Editor (3), Settings (5), Credits (6) and Quit (4).
 */
public class MenuMode extends ButtonMode {
	private static final String BACKGROUND_FILE = "shared/menu_background.png";
	private static final String BUTTON_FILE = "shared/button.png";

	/**
	 * @param millis the time each frame may spend loading assets
	 */
	public MenuMode(GameCanvas canvas, AssetManager manager, int millis) {
		super(canvas, BACKGROUND_FILE, manager, millis);
		float x = canvas.getWidth() / 2f;
		float y = canvas.getHeight() * 0.7f;
		String[] labels = {"PLAY", "LEVEL SELECT", "EDITOR", "SETTINGS", "CREDITS", "QUIT"};
		int[] codes = {1, 2, 3, 5, 6, 4};
		for (int i = 0; i < labels.length; i++) {
			addButton(BUTTON_FILE, x, y - i * 80, labels[i], codes[i]);
		}
	}

	@Override
	protected void drawContent() {
		canvas.drawText("DISPOSSESSED", font, canvas.getWidth() / 2f, canvas.getHeight() * 0.9f);
	}
}
