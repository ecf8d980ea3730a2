/*
 * Shows three credit lines over the menu background with one BACK button, whose release gives -1
 * to the listener through ButtonMode.
 */
package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.assets.AssetManager;

/**
 * The credits; Back exits with -1.
 */
public class CreditsMode extends ButtonMode {
	private static final String BACKGROUND_FILE = "shared/menu_background.png";
	private static final String BUTTON_FILE = "shared/button.png";
	private static final String[] CREDITS = {
		"DISPOSSESSED",
		"A game for CS 3152",
		"Built with libGDX, Box2D and gdx-ai",
	};

	public CreditsMode(GameCanvas canvas, AssetManager manager, int millis) {
		super(canvas, BACKGROUND_FILE, manager, millis);
		addButton(BUTTON_FILE, canvas.getWidth() / 2f, canvas.getHeight() * 0.15f, "BACK", -1);
	}

	@Override
	protected void drawContent() {
		for (int i = 0; i < CREDITS.length; i++) {
			// Lines step 60 pixels down from three quarters up, so in a 720-pixel window they sit
			// at 540, 480 and 420.
			canvas.drawText(CREDITS[i], font, canvas.getWidth() / 2f, canvas.getHeight() * 0.75f - i * 60);
		}
	}
}
