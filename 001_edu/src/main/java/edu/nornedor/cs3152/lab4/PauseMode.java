package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.assets.AssetManager;

/**
 * The pause menu over the game: Resume (1), Restart (2), Settings (4) and Exit to the menu (3).
 * ESC resumes.
 */
public class PauseMode extends ButtonMode {
	private static final String BACKGROUND_FILE = "shared/menu_background.png";
	private static final String BUTTON_FILE = "shared/button.png";

	public PauseMode(GameCanvas canvas, AssetManager manager, int millis) {
		super(canvas, BACKGROUND_FILE, manager, millis);
		float x = canvas.getWidth() / 2f;
		float y = canvas.getHeight() * 0.65f;
		Button resume = addButton(BUTTON_FILE, x, y, "RESUME", 1);
		addButton(BUTTON_FILE, x, y - 80, "RESTART", 2);
		addButton(BUTTON_FILE, x, y - 160, "SETTINGS", 4);
		addButton(BUTTON_FILE, x, y - 240, "EXIT", 3);
		escape = resume;
		drawBackground = false;
	}

	/** Whether the pause menu has its own background, or shows over the paused game */
	public void setDrawBG(boolean value) {
		drawBackground = value;
	}

	@Override
	protected void drawContent() {
		canvas.drawText("PAUSED", font, canvas.getWidth() / 2f, canvas.getHeight() * 0.85f);
	}
}
