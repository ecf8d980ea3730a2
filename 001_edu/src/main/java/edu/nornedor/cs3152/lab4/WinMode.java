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
import com.badlogic.gdx.math.Vector3;

import edu.nornedor.cs3152.lab4.utils.ScreenListener;

/**
 * Screen shown after a win, with next-level, replay and exit buttons. exitScreen receives 1 for
 * next, 2 for replay and 3 for exit.
 */
public class WinMode implements Screen, InputProcessor, ControllerListener {
	/** Background texture for the win screen */
	private static final String BACKGROUND_FILE = "shared/win_screen.png";

	private static final String WIN_NEXT = "shared/next_level.png";
	/** Texture for the replay button */
	private static final String WIN_REPLAY = "shared/pause_restart.png";

	private static final String WIN_EXIT = "shared/pause_exit.png";

	/** Background texture for the win screen */
	private Texture background;
	
	private Texture winNext;

	private Texture winReplay;

	private Texture winExit;

	/** Standard window size (for scaling) */
	private static int STANDARD_WIDTH  = 800;
	/** Standard window height (for scaling) */
	private static int STANDARD_HEIGHT = 700;
	/** Ratio of the bar width to the screen */
	private static float BAR_WIDTH_RATIO  = 0.66f;
	/** Ration of the bar height to the screen */
	private static float BAR_HEIGHT_RATIO = 0.25f;
	
	/** Height of the progress bar */
	private static int PROGRESS_HEIGHT = 30;
	/** Width of the rounded cap on left or right */
	private static int PROGRESS_CAP    = 15;
	/** Scaling factor for when the student changes the resolution. */
	private float scale;

	
	// Progress bar variables	
	/** Scaled width of the bar area */
	private int width;
	/** y-coordinte of the center of the progress bar */
	private int centerY;
	/** x-coordinate of the center of the progress bar */
	private int centerX;
	/** Height of the canvas window (necessary since sprite origin != screen origin) */
	private int heightY;

	// Button variables
    private static float BUTTON_SCALE  = 0.3f;
    // Offset for buttons
	private static int MENU_OFFSET  = 40;
    // Controller start button codes per platform
	private static int WINDOWS_START = 7;
	private static int MAC_OS_X_START = 4;

    private AssetManager manager;


	private GameCanvas canvas;
	

	private ScreenListener listener;
    
    // State of the next-level button
    private int pressStateNext;

    private int pressStateReplay;

    private int pressStateExit;

    // The start button code
    private int startButton;
    
	// Ready to play?
	private boolean active;

	private int nextCenterX;

	private int nextCenterY;

	private int exitCenterX;

	private int exitCenterY;

	private int replayCenterX;

	private int replayCenterY;

    /**
     * Press states are 0 for up, 1 for held down and 2 for released. Only state 2 makes render
     * call exitScreen.
     */
    public boolean isReady() {

    	return pressStateNext == 2;
    }

    public boolean isReadyExit() {

        return pressStateExit == 2;
    }

    public boolean isReadyReplay() {

		return pressStateReplay == 2;
	}
	
	/**
	 * resize must run before the center fields below, because they are derived from centerX and
	 * centerY. The centers are set only here, so later resize calls do not move the buttons.
	 */
	public WinMode(GameCanvas canvas) {
        this.canvas  = canvas;


        // We need to know the current bounds to decode the png coordinates
        // And these cannot be done earlier, either.
    	resize(canvas.getWidth(),canvas.getHeight());        
        
        // No button is pressed yet
        pressStateReplay = 0;

        // pressStateNext is not assigned here and starts at Java's default of 0.
        pressStateExit = 0;
        
        active = false;
        
        // OS X needs a different start button
        startButton = System.getProperty("os.name").equals("Mac OS X") ? MAC_OS_X_START : WINDOWS_START;

        background = new Texture(BACKGROUND_FILE);
        
        winNext = new Texture(WIN_NEXT);

        winReplay = new Texture(WIN_REPLAY);

        winExit = new Texture(WIN_EXIT);

		// On an 800x700 canvas, centerY is 175. That places exit at y 87, replay at y 131 and next
		// at y 175, all at x 400.
		exitCenterX = centerX;

		exitCenterY = (int)(centerY*0.5);

		replayCenterX = centerX;

		replayCenterY = (int)(centerY*0.75);

		nextCenterX = centerX;

		nextCenterY = centerY;
		
		// Let ANY connected controller start the game.
        Gdx.input.setInputProcessor(this);
        
        // Only controllers connected at this moment get the listener, because connected()
        // registers nothing.
        for (Controller controller : Controllers.getControllers()) {
            controller.addListener(this);
        }
        active = true;
    }
	
	/**
	 * background is used without a null check, so this must run at most once.
	 */
	public void dispose() {
		background.dispose();
		background = null;
		if (winNext != null) {
			winNext.dispose();
			winNext = null;
		}

		if (winReplay != null) {
			winReplay.dispose();
			winReplay = null;
		}

		if (winExit != null) {

			winExit.dispose();
			winExit = null;
		}
		for (Controller controller : Controllers.getControllers()) {
			controller.removeListener(this);
		}
	}
	
	/**
	 * This screen has no time-based state. Every change comes from the input handlers.
	 */
	private void update(float delta) {

	}
	
	private void draw() {
        canvas.begin();
        canvas.draw(background, 0, 0);

        Color replayColor = (pressStateReplay == 1 ? Color.GRAY : Color.WHITE);

		Color exitColor = (pressStateExit == 1 ? Color.GRAY : Color.WHITE);

		Color nextColor = (pressStateNext == 1 ? Color.GRAY : Color.WHITE);
		
		// All three buttons use the replay image's half-size as their origin. The hit tests use
		// each image's own size, so they line up only while all three images are the same size.
		float h = winReplay.getHeight();

		float w = winReplay.getWidth();

		canvas.draw(winReplay, replayColor, w/2, h/2, replayCenterX, replayCenterY, 0, 1, 1);

		canvas.draw(winExit, exitColor,w/2, h/2, exitCenterX, exitCenterY, 0, 1, 1);

		canvas.draw(winNext, nextColor, w/2, h/2, nextCenterX, nextCenterY, 0, 1, 1);

        canvas.end();


	}
	
    /**
     * Called when the Screen should render itself.
     *
     * We defer to the other methods update() and draw().  However, it is VERY important
     * that we only quit AFTER a draw.
     *
     * @param delta Number of seconds since last animation frame
     */
	public void render(float delta) {
        // Exit requests are checked after draw, in the order next, replay, exit. Press states are
        // never reset here, so a state left at 2 triggers exitScreen on every active frame.
        if (active) {
        	update(delta);
            draw();
        
            // We are are ready, notify our listener
            if (isReady() && listener != null) {
                listener.exitScreen(this, 1);
            }

            if (isReadyReplay() && listener != null) {

            	listener.exitScreen(this, 2);
			}

            if (isReadyExit() && listener != null) {

            	listener.exitScreen(this, 3);

			}
        }
    }

    /**
     * Called when the Screen is resized. 
     *
     * This can happen at any point during a non-paused state but will never happen 
     * before a call to show().
     *
     * @param width  The new width in pixels
     * @param height The new height in pixels
     */
	public void resize(int width, int height) {
	        // Compute the drawing scale
	    float sx = ((float)width)/STANDARD_WIDTH;
	    float sy = ((float)height)/STANDARD_HEIGHT;
	    // The smaller ratio wins: 1600x700 gives sx 2 and sy 1, so scale is 1.
	    scale = (sx < sy ? sx : sy);
	
	    this.width = (int)(BAR_WIDTH_RATIO*width);
	    // centerY is a quarter of the height from the bottom. heightY is kept for flipping touch
	    // coordinates.
	    centerY = (int)(BAR_HEIGHT_RATIO*height);
	    centerX = width/2;
	    heightY = height;
	        
	}

    /**
     * Called when the Screen is paused.
     * 
     * This is usually when it's not active or visible on screen. An Application is 
     * also paused before it is destroyed.
     */
	public void pause() {
        
    }

    /**
     * Called when the Screen is resumed from a paused state.
     * 
     * This is usually when it regains focus.
     */
	public void resume() {
        
    }

    /**
     * Called when this screen becomes the current screen for a Game.
     */
	public void show() {
        // Useless if called in outside animation loop
        active = true;
    }

    /**
     * Called when this screen is no longer the current screen for a Game.
     */
	public void hide() {
        // Useless if called in outside animation loop
        active = false;
    }

    /**
     * Sets the ScreenListener for this mode
     * 
     * The ScreenListener will respond to requests to quit.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }
    

    // PROCESSING PLAYER INPUT
    /**
     * Called when the screen was touched or a mouse button was pressed.
     *
     * This method checks to see if the click is in the bounds of the exit, replay
     * or next-level button.  If so, it signals the that the button has been pressed
     * and is currently down. Any mouse button is accepted.
     *
     * @param screenX the x-coordinate of the mouse on the screen
     * @param screenY the y-coordinate of the mouse on the screen
     * @param pointer the button or touch finger number
     * @return whether to hand the event to other listeners. 
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (!active) return true;
        // Flip to match graphics coordinates
        screenY = heightY-screenY;

		// Input y grows downward and drawing y grows upward, hence the flip: on a 700-pixel window
		// a click at y 650 becomes 50. Each button is tested separately with strict bounds, so
		// overlapping boxes would press more than one.
		if (exitCenterX-winExit.getWidth()/2 < screenX && screenX < exitCenterX+winExit.getWidth()/2 && 
        	exitCenterY-winExit.getHeight()/2 < screenY && screenY < exitCenterY+winExit.getHeight()/2)	{

        	pressStateExit = 1;
		}

		if (replayCenterX-winReplay.getWidth()/2 < screenX && screenX < replayCenterX+winReplay.getWidth()/2 && 
        	replayCenterY-winReplay.getHeight()/2 < screenY && screenY < replayCenterY+winReplay.getHeight()/2)	{

        	pressStateReplay = 1;
		}

		if (nextCenterX-winNext.getWidth()/2 < screenX && screenX < nextCenterX+winNext.getWidth()/2 && 
        	nextCenterY-winNext.getHeight()/2 < screenY && screenY < nextCenterY+winNext.getHeight()/2)	{

        	pressStateNext = 1;
		}

        // When active, a touch is treated as handled even if it hits no button.
        return false;
    }
    
    /**
     * Called when a finger was lifted or a mouse button was released.
     *
     * This method checks to see if a button is currently pressed down. If so,
     * it signals that the button has been released.
     *
     * @param screenX the x-coordinate of the mouse on the screen
     * @param screenY the y-coordinate of the mouse on the screen
     * @param pointer the button or touch finger number
     * @return whether to hand the event to other listeners. 
     */
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (!active) return true;
        
        // Order is replay, exit, next. Each release advances only the first held button, and the
        // release position is not tested.
        if (pressStateReplay == 1) {
            pressStateReplay = 2;
            return false;
        }
		
		if (pressStateExit == 1) {
            pressStateExit = 2;
            return false;
        }

		if (pressStateNext == 1) {
            pressStateNext = 2;
            return false;
        }

        return true;
    }
    
    /**
     * Called when a button on the Controller was pressed. 
     *
     * The start button is used to replay the level.
     *
     * @param controller The game controller
     * @param buttonCode The button identifier 
     *
     * @return whether to hand the event to other listeners. 
     */
    @Override
    public boolean buttonDown (Controller controller, int buttonCode) {
        if (!active) return true;
        
        // The start button maps to replay, not next level. Requiring state 0 ignores repeated
        // downs while the button is held.
        if (buttonCode == startButton && pressStateReplay == 0) {
            pressStateReplay = 1;
            return false;
        }
        return true;
    }


    /**
     * Called when a button on the Controller was released. 
     *
     * The start button is used to replay the level.
     *
     * @param controller The game controller
     * @param buttonCode The button identifier 
     *
     * @return whether to hand the event to other listeners. 
     */
    public boolean buttonUp (Controller controller, int buttonCode) {
        if (!active) return true;
        
        if (pressStateReplay == 1 && buttonCode == startButton) {
            pressStateReplay = 2;
            return false;
        }
        
        return true;
    }


	/** Unused ControllerListener methods*/
	public void connected (Controller controller) {}
	public void disconnected (Controller controller) {}
    public boolean axisMoved (Controller controller, int axisCode, float value) {
        return true;
    }
	public boolean povMoved (Controller controller, int povCode, PovDirection value) {
		return true;
	}
	public boolean xSliderMoved (Controller controller, int sliderCode, boolean value) {
		return true;
	}
	public boolean ySliderMoved (Controller controller, int sliderCode, boolean value) {
		return true;
	}
	public boolean accelerometerMoved (Controller controller, int accelerometerCode, Vector3 value) {
		return true;
	}
	
/** Unused InputProcessor methods */
	public boolean keyDown(int keycode) {
	    return true;
	}
	public boolean keyTyped(char character) {
	    return true;
	}
	public boolean keyUp(int keycode) {
		// This handler does not check active, so Enter marks replay ready even while the screen is
		// hidden. render acts on it once the screen is active again.
		if (keycode == Input.Keys.ENTER) {
			pressStateReplay = 2;
			return false;
		}
		return true;
	}
	public boolean mouseMoved(int screenX, int screenY) {
	    return true;
	}
	public boolean scrolled(float amountX, float amountY) {
	    return true;
	}	
	public boolean touchDragged(int screenX, int screenY, int pointer) {
	    return true;
	}

}
