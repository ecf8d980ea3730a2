package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cs3152.lab4.utils.ScreenListener;

/**
 * A screen of labelled buttons in the style of LoseMode and WinMode: pressing a button over one
 * grays it, releasing it there hands the button's exit code to the listener. The gamepad's start
 * button presses the first button, and ESC the escape button.
 */
public abstract class ButtonMode implements Screen, InputProcessor, ControllerListener {
	/** One button: its image, center in window pixels, label and exit code */
	protected static class Button {
		final Texture image;
		final float x;
		final float y;
		String label;
		final int code;
		/** 0 up, 1 pressed, 2 released over it */
		int pressState;

		Button(Texture image, float x, float y, String label, int code) {
			this.image = image;
			this.x = x;
			this.y = y;
			this.label = label;
			this.code = code;
		}

		boolean contains(float px, float py) {
			return Math.abs(px - x) < image.getWidth() / 2f && Math.abs(py - y) < image.getHeight() / 2f;
		}
	}

	private static final String FONT_FILE = "shared/RetroGame.ttf";
	private static final int WINDOWS_START = 7;
	private static final int MAC_OS_X_START = 4;

	protected final GameCanvas canvas;
	protected ScreenListener listener;
	protected final Texture background;
	protected final BitmapFont font;
	protected final Array<Button> buttons = new Array<>();
	/** The button that ESC presses; by default the last one added */
	protected Button escape;
	/** Whether the screen is cleared to its background before the buttons are drawn */
	protected boolean drawBackground = true;
	private final AssetManager manager;
	private final int millis;
	private final Array<Texture> images = new Array<>();
	private final int startButton;
	private boolean active;

	/**
	 * The screen goes on loading what the manager has queued, at most millis milliseconds a frame,
	 * and takes presses once it is done.
	 */
	protected ButtonMode(GameCanvas canvas, String backgroundFile, AssetManager manager, int millis) {
		this.canvas = canvas;
		this.manager = manager;
		this.millis = millis;
		background = new Texture(backgroundFile);
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(FONT_FILE));
		FreeTypeFontGenerator.FreeTypeFontParameter size = new FreeTypeFontGenerator.FreeTypeFontParameter();
		size.size = 28;
		font = generator.generateFont(size);
		generator.dispose();
		startButton = System.getProperty("os.name").equals("Mac OS X") ? MAC_OS_X_START : WINDOWS_START;
	}

	/** Adds a button of the image centered at (x, y) */
	protected Button addButton(String imageFile, float x, float y, String label, int code) {
		Texture image = new Texture(imageFile);
		images.add(image);
		Button button = new Button(image, x, y, label, code);
		buttons.add(button);
		escape = button;
		return button;
	}

	public void setScreenListener(ScreenListener listener) {
		this.listener = listener;
	}

	/** Whether the buttons take presses yet: the manager has loaded all it was given */
	protected boolean isReady() {
		return manager.update(millis);
	}

	/** What a released button does; by default it exits with the button's code */
	protected void pressed(Button button) {
		listener.exitScreen(this, button.code);
	}

	/** Draws the screen between the background and the buttons */
	protected void drawContent() {
	}

	@Override
	public void render(float delta) {
		if (!active) {
			return;
		}
		canvas.begin();
		if (drawBackground) {
			canvas.clear();
			canvas.draw(background, 0, 0);
		}
		drawContent();
		if (!isReady()) {
			canvas.drawTextCentered("LOADING " + (int) (manager.getProgress() * 100) + "%", font, 0);
		} else {
			for (Button button : buttons) {
				Color tint = button.pressState == 1 ? Color.GRAY : Color.WHITE;
				canvas.draw(button.image, tint, button.image.getWidth() / 2f, button.image.getHeight() / 2f, button.x, button.y, 0, 1, 1);
				canvas.drawText(button.label, font, button.x, button.y);
			}
		}
		canvas.end();
		for (Button button : buttons) {
			if (button.pressState == 2 && listener != null) {
				button.pressState = 0;
				pressed(button);
				return;
			}
		}
	}

	@Override
	public void show() {
		active = true;
		Gdx.input.setInputProcessor(this);
		for (Controller controller : Controllers.getControllers()) {
			controller.addListener(this);
		}
	}

	@Override
	public void hide() {
		active = false;
		for (Controller controller : Controllers.getControllers()) {
			controller.removeListener(this);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		background.dispose();
		for (Texture image : images) {
			image.dispose();
		}
		font.dispose();
	}

	// PROCESSING PLAYER INPUT
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (!active || !isReady()) return true;
		// Flip to match graphics coordinates
		float y = canvas.getHeight() - screenY;
		for (Button each : buttons) {
			if (each.contains(screenX, y)) {
				each.pressState = 1;
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!active) return true;
		float y = canvas.getHeight() - screenY;
		for (Button each : buttons) {
			each.pressState = each.pressState == 1 && each.contains(screenX, y) ? 2 : 0;
		}
		return false;
	}

	@Override
	public boolean buttonDown(Controller controller, int buttonCode) {
		if (active && isReady() && buttonCode == startButton && buttons.size > 0) {
			buttons.first().pressState = 1;
			return false;
		}
		return true;
	}

	@Override
	public boolean buttonUp(Controller controller, int buttonCode) {
		if (active && buttonCode == startButton && buttons.size > 0 && buttons.first().pressState == 1) {
			buttons.first().pressState = 2;
			return false;
		}
		return true;
	}

	/** A key first pressed on this screen; the ESC that opened it is released here, not pressed */
	@Override
	public boolean keyDown(int keycode) {
		if (active && isReady() && keycode == Input.Keys.ESCAPE && escape != null) {
			escape.pressState = 2;
			return false;
		}
		return true;
	}

	public void connected(Controller controller) {}
	public void disconnected(Controller controller) {}
	public boolean axisMoved(Controller controller, int axisCode, float value) { return true; }
	public boolean povMoved(Controller controller, int povCode, PovDirection value) { return true; }
	public boolean xSliderMoved(Controller controller, int sliderCode, boolean value) { return true; }
	public boolean ySliderMoved(Controller controller, int sliderCode, boolean value) { return true; }
	public boolean accelerometerMoved(Controller controller, int accelerometerCode, Vector3 value) { return true; }
	public boolean keyUp(int keycode) { return true; }
	public boolean keyTyped(char character) { return true; }
	public boolean mouseMoved(int screenX, int screenY) { return true; }
	public boolean scrolled(float amountX, float amountY) { return true; }
	public boolean touchDragged(int screenX, int screenY, int pointer) { return true; }
}
