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

import edu.nornedor.cs3152.lab4.utils.FilmStrip;
import edu.nornedor.cs3152.lab4.utils.ScreenListener;

/**
 * Screen shown after a loss. It offers restart and exit buttons and plays a film strip that fades
 * in, then runs through its frames. The choice goes to the ScreenListener: code 1 means restart,
 * code 2 means exit.
 */
public class LoseMode implements Screen, InputProcessor, ControllerListener {
	/** Background texture for the lose screen */
	private static final String BACKGROUND_FILE = "shared/losebackground.png";
	/** Texture for the restart button */
	private static final String LOSE_RESTART = "shared/pause_restart.png";

	private static final String LOSE_EXIT = "shared/pause_exit.png";

	/** Background texture for the lose screen */
	private Texture background;
	
	private Texture loseRestart;

	private Texture loseExit;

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
    
    // State of the restart button
    private int pressStateRestart;

    private int pressStateExit;

    // The start button code
    private int startButton;
    
	// Ready to play?
	private boolean active;
	
	private FilmStrip anim_strip;

    private String ANIM_STRIP_FILE = "dispossessed/sprites/loseStrip.png";
	
	private int animCenterX;
	
	private int animCenterY;

	private int exitCenterX;

	private int exitCenterY;

	private int restartCenterX;

	private int restartCenterY;

	// wait time for animation stuff, in seconds
	private float PERIOD = 0.05f;

	private float lastFrameTime = 0f;

	private float ANIM_START_TIME = 0.75f;

	private boolean anim_running = false;

	private boolean anim_started = false;

    /**
     * Press states are 0 for up, 1 for held down and 2 for released. Only state 2 makes render
     * call exitScreen.
     */
    public boolean isReady() {

    	return pressStateRestart == 2;
    }

    public boolean isReadyExit() {

        return pressStateExit == 2;
    }
	
	/**
	 * resize must run before the center fields below, because they are derived from centerX and
	 * centerY. The centers are set only here, so later resize calls move neither the buttons nor
	 * the animation.
	 */
	public LoseMode(GameCanvas canvas) {
        this.canvas  = canvas;


        // We need to know the current bounds to decode the png coordinates
        // And these cannot be done earlier, either.
    	resize(canvas.getWidth(),canvas.getHeight());        
        
        // No button is pressed yet
        pressStateRestart = 0;

        pressStateExit = 0;
        
        active = false;
        
        // OS X needs a different start button
        startButton = System.getProperty("os.name").equals("Mac OS X") ? MAC_OS_X_START : WINDOWS_START;

        background = new Texture(BACKGROUND_FILE);
        
        loseRestart = new Texture(LOSE_RESTART);

        loseExit = new Texture(LOSE_EXIT);

		anim_strip = new FilmStrip(new Texture(ANIM_STRIP_FILE), 11,1,11);

		// On an 800x700 canvas, centerX is 400 and centerY is 175. That puts exit at y 43, restart
		// at y 87 and the animation at y 350, stacked from the bottom up.
		exitCenterX = centerX;

		exitCenterY = (int)(centerY*0.25);

		restartCenterX = centerX;

		restartCenterY = (int)(centerY*0.5);

		animCenterX = centerX;

		animCenterY = centerY*2;
		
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
		if (loseRestart != null) {
			loseRestart.dispose();
			loseRestart = null;
		}

		if (loseExit != null) {

			loseExit.dispose();
			loseExit = null;
		}
		anim_strip.getTexture().dispose();
		for (Controller controller : Controllers.getControllers()) {
			controller.removeListener(this);
		}
	}
	
	/**
	 * Advances at most one frame per call, even when delta spans several periods. Subtracting the
	 * period keeps leftover time: a first delta of 0.8 starts the strip with 0.05 s left over.
	 */
	private void update(float delta) {
		lastFrameTime += delta;

		// Once the strip has stopped, lastFrameTime grows again, so about 0.75 s later the strip
		// restarts at frame 0. anim_started stays true, so the fade does not repeat.
		if (!anim_running && lastFrameTime > ANIM_START_TIME) {
			anim_running = true;
			anim_started = true;
			anim_strip.setFrame(0);

			// Reset stopwatch.
			lastFrameTime -= ANIM_START_TIME;
		}

		// Frames change every 0.2 s (4 x 0.05). Going from frame 0 to frame 10 of the 11-frame
		// strip takes 10 steps, or about 2 s.
		if (anim_running && lastFrameTime > PERIOD*4) {

			// Move to next animation frame.
			anim_strip.setFrame(anim_strip.getFrame() + 1);

			// Reset stopwatch.
			lastFrameTime -= PERIOD*4;

			// Stop once the last frame is reached.
			if (anim_strip.getFrame()+1 == anim_strip.getSize()) {
				anim_running = false;
			}
		}

	}
	
	private void draw() {
        canvas.begin();
        canvas.draw(background, 0, 0);

        Color restartColor = (pressStateRestart == 1 ? Color.GRAY : Color.WHITE);

		Color exitColor = (pressStateExit == 1 ? Color.GRAY : Color.WHITE);
		
		// Both buttons use the restart image's half-size as their origin. The hit tests in
		// touchDown use each image's own size, so drawing and hit box line up only while the two
		// images are the same size.
		float h = loseRestart.getHeight();

		float w = loseRestart.getWidth();

		canvas.draw(loseRestart, restartColor, w/2, h/2, restartCenterX, restartCenterY, 0, 1, 1);

		canvas.draw(loseExit, exitColor,w/2, h/2, exitCenterX, exitCenterY, 0, 1, 1);

		// Color.mul(float) scales alpha as well as RGB, so the strip goes from invisible to opaque
		// over 0.75 s. At 0.375 s the factor is 0.5.
		Color flipColor = anim_started ? Color.WHITE : Color.WHITE.cpy().mul(lastFrameTime/ANIM_START_TIME); // fade in before the animation starts
		canvas.draw(anim_strip, flipColor, anim_strip.getRegionWidth()/2, anim_strip.getRegionHeight()/2, 
		animCenterX, animCenterY, 0, 1, 1);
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
        // Update comes before draw, and exitScreen is called only after draw has run. The press
        // states are never reset here, so a state left at 2 triggers exitScreen on every active
        // frame.
        if (active) {
        	update(delta);
            draw();
        
            // We are are ready, notify our listener
            if (isReady() && listener != null) {
                listener.exitScreen(this, 1);
            }

            if (isReadyExit() && listener != null) {

            	listener.exitScreen(this, 2);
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
     * This method checks to see if the click is in the bounds of the restart or
     * exit button.  If so, it signals the that the button has been pressed and is
     * currently down. Any mouse button is accepted.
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
		// a click at y 650 becomes 50. The bounds are strict and the half-sizes use integer
		// division, so edge pixels miss.
		if (exitCenterX-loseExit.getWidth()/2 < screenX && screenX < exitCenterX+loseExit.getWidth()/2 && 
        	exitCenterY-loseExit.getHeight()/2 < screenY && screenY < exitCenterY+loseExit.getHeight()/2)	{

        	pressStateExit = 1;
		}

		if (restartCenterX-loseRestart.getWidth()/2 < screenX && screenX < restartCenterX+loseRestart.getWidth()/2 && 
        	restartCenterY-loseRestart.getHeight()/2 < screenY && screenY < restartCenterY+loseRestart.getHeight()/2)	{

        	pressStateRestart = 1;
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
        
        // Restart is checked first, so if both buttons are held only restart advances on this
        // release. The release position is not tested.
        if (pressStateRestart == 1) {
            pressStateRestart = 2;
            return false;
        }
		
		if (pressStateExit == 1) {
            pressStateExit = 2;
            return false;
        }

        return true;
    }
    
    /**
     * Called when a button on the Controller was pressed. 
     *
     * The start button is used to restart the level.
     *
     * @param controller The game controller
     * @param buttonCode The button identifier 
     *
     * @return whether to hand the event to other listeners. 
     */
    @Override
    public boolean buttonDown (Controller controller, int buttonCode) {
        if (!active) return true;
        
        // Requiring state 0 ignores repeated downs while the button is held. startButton is 4 when
        // os.name is exactly "Mac OS X" and 7 otherwise.
        if (buttonCode == startButton && pressStateRestart == 0) {
            pressStateRestart = 1;
            return false;
        }
        return true;
    }


    /**
     * Called when a button on the Controller was released. 
     *
     * The start button is used to restart the level.
     *
     * @param controller The game controller
     * @param buttonCode The button identifier 
     *
     * @return whether to hand the event to other listeners. 
     */
    public boolean buttonUp (Controller controller, int buttonCode) {
        if (!active) return true;
        
        if (pressStateRestart == 1 && buttonCode == startButton) {
            pressStateRestart = 2;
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
		// Enter skips the held state and marks restart ready directly on key release.
		if (keycode == Input.Keys.ENTER && active) {
			pressStateRestart = 2;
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
