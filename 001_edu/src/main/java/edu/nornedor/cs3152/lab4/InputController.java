package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.lab4.utils.XBox360Controller;

/**
 * Class for reading player input. 
 *
 * This supports both a keyboard and X-Box controller. This class allows us to
 * hot-swap in a controller via the XBox360Controller class.
 */
public class InputController {
	// For the gamepad
	/** The movement speed with the gamepad. Need fast movement so that it gives a noticeable effect */
	private static final float GP_ACCELERATE = 1f;

	/** The maximum crosshair speed */
	private static final float GP_MAX_SPEED = 10.0f;
	/** The minimum squared stick deflection that moves the crosshair */
	private static final float GP_THRESHOLD = 0.01f;
	
	/** Singleton */
	private static InputController theController = null;
	
	/** The singleton instance of the input controller */
	public static InputController getInstance() {
		// Lazy singleton created on the first call. The constructor is public, so separate
		// instances can still exist.
		if (theController == null) {
			theController = new InputController();
		}
		return theController;
	}
	
	/** Button state for RESET (Start on XBox controller) */
	private boolean resetPressed;
	/**
	 * Each *Previous field holds the last frame's value. Methods that test "pressed && !previous"
	 * fire only on the frame the button goes down.
	 */
	private boolean resetPrevious;
	
	/** Button state for NEXT level (RB on XBox controller) */
	private boolean nextPressed;
	private boolean nextPrevious;
	
	/** Button state for PREVIOUS level (LB on XBox controller)*/
	private boolean prevPressed;
	private boolean prevPrevious;
	
	/** Button state for PRIMARY (A on XBox controller) */
	private boolean primePressed;
	private boolean primePrevious;
	
	/** Button state for SECONDARY (right trigger on XBox controller)*/
	private boolean secondPressed;
	private boolean secondPrevious;
	
	/** Button state for TERTIARY (A on XBox controller)*/
	private boolean tertiaryPressed;
	private boolean tertiaryPrevious;
	
	/** Button state for DEBUG (Y on XBox controller)*/
	private boolean debugPressed;
	private boolean debugPrevious;
	
	/** Button state for QUIT (back on XBox controller) */
	private boolean exitPressed;
	private boolean exitPrevious;
	
	/** Button state for MENU (Escape key) */
	private boolean menuPressed;
	private boolean menuPrevious;
	
	/** Button state for ADD */
	private boolean addPressed;
	
	/** Button state for REMOVE */
	private boolean removePressed;
	
	/** Button state for INCREASE POSSESSION RANGE */
	private boolean incrPossessRangePressed;
	
	/** Button state for ADD WALL */
	private boolean addWallPressed;
	
	/** Button state for REMOVE WALL */
	private boolean removeWallPressed;
	
	/** If shift is pressed*/
	private boolean shiftPressed;
	private boolean shiftPrevious;
	
	/** Which number is pressed*/
	private int numberPressed;
	/**
	 * This records only whether some number key was held, not which one.
	 */
	private boolean numberPrevious;
	
	/** Button state for CHEAT CODES */
	private boolean cheatsPressed;
	private boolean cheatsPrevious;
	/** Button state for DISPOSSESSION */
	private boolean dispossessPressed;
	private boolean dispossessPrevious;
	
	/** Returns true if the primary button was just pressed this frame */
	public boolean didPrimaryNoPrev(){
		return primePressed && !primePrevious;
	}
	
	public boolean didSecondary() {
		return secondPressed && !secondPrevious;
	}
	
	public boolean didTertiary() {
		return tertiaryPressed && !tertiaryPrevious;
	}

	
	/**
	 * Unlike didPrimaryNoPrev, this stays true on every frame the button is held.
	 */
	public boolean didPrimary() {
		return primePressed;
	}
	
	/** 
	 * Returns true if the reset button was pressed.
	 *
	 * @return true if the reset button was pressed.
	 */
	public boolean didReset() {
		return resetPressed && !resetPrevious;
	}

	/** 
	 * Returns true if the player wants to go to the next level.
	 *
	 * @return true if the player wants to go to the next level
	 */
	public boolean didAdvance() {
		return nextPressed && !nextPrevious;
	}
	
	/** 
	 * Returns true if the player wants to go to the previous level.
	 *
	 * @return true if the player wants to go to the previous level
	 */
	public boolean didRetreat() {
		return prevPressed && !prevPrevious;
	}
	
	/** 
	 * Returns true if the player wants to go toggle the debug mode.
	 *
	 * @return true if the player wants to go toggle the debug mode.
	 */
	public boolean didDebug() {
		return debugPressed && !debugPrevious;
	}
	
	/**
	 * Returns true if the user wants to exit.
	 *
	 * @return true if the user wants to exit.
	 */
	public boolean didExit() {
		return exitPressed && !exitPrevious;
	}

	/**
	 * Returns true if the user wants to go back to the menu.
	 *
	 * @return true if the user wants to go back to the menu.
	 */
	public boolean didMenu() {
		return menuPressed && !menuPrevious;
	}
	
	/** Returns whether the add button is pressed */
	public boolean didAdd() {
		// The add, remove, wall and range methods report the held state, not a fresh press.
		return addPressed;
	}
	
	/** Returns whether the remove button is pressed */
	public boolean didRemove(){
		return removePressed;
	}
	
	/** Returns whether the increase possession range button is pressed */
	public boolean didIncreasePossessionRange(){
		return incrPossessRangePressed;
	}
	
	/** Returns whether the add wall button is pressed */
	public boolean didAddWall(){
		return addWallPressed;
	}
	
	/** Returns whether the remove wall button is pressed */
	public boolean didRemoveWall(){
		return removeWallPressed;
	}
	
	/** Changes addPressed to false */
	public void negAdd(){
		// The cleared flag lasts only until the next readInput recomputes it from the keyboard.
		addPressed = false;
	}
	/** Returns if the cheat code button was pressed */
	public boolean didCheats(){
		return cheatsPressed && !cheatsPrevious;
	}
	/** Returns if the dispossess button was pressed */
	public boolean didDispossess(){
		return dispossessPressed && !dispossessPrevious;
	}
	
	/** Returns if the shift button was pressed */
	public boolean didShift(){
		return shiftPressed;
	}
	
	// Fields to manage buttons
	/** The current horizontal movement of the character */
	protected float horizontal;
	
	/** The current vertical movement of the character */
	protected float vertical;
	
	/** The crosshair position */
	private Vector2 crosshair;
	
	/** Cache attribute to avoid repeated allocations */
	private Vector2 crosscache;
	
	/** The previous momentum for the last active direction */
	private float momentum;
	
	/** Reference to the Xbox controller */
	private XBox360Controller xbox;
	
	/**
	 * Returns the amount of sideways movement. 
	 *
	 * -1 = left, 1 = right, 0 = still
	 *
	 * @return the amount of sideways movement. 
	 */
	public float getHorizontal() {
		return horizontal;
	}
	
	/**
	 * Returns the amount of vertical movement. 
	 *
	 * -1 = down, 1 = up, 0 = still
	 *
	 * @return the amount of vertical movement. 
	 */
	public float getVertical() {
		return vertical;
	}
	
	/**
	 * Returns the crosshair position in world coordinates
	 * 
	 * @return the crosshair position
	 */
	public Vector2 getCrossHair() {
		// This returns a shared vector that is overwritten by the next call and by readGamepad, so
		// callers must copy it to keep it.
		return crosscache.set(crosshair);
	}
	
	/**
	 * Returns a new mouse position controller
	 */
	public InputController(){
		crosshair  = new Vector2();
		crosscache = new Vector2();
		// Only the gamepad at index 0 is read.
		xbox = new XBox360Controller(0);
	}
	
	/**
	 * Reads the input for the player and converts the result into game logic.
	 * 
	 * The method provides both the input bounds and the drawing scale.  It needs
	 * the drawing scale to convert screen coordinates to world coordinates.  The
	 * bounds are for the crosshair.  They cannot go outside of this zone.
	 *
	 * @param bounds The movement bounds in screen coordinates
	 * @param scale  The drawing scale
	 */
	public void readInput(Rectangle bounds, Vector2 scale) {
		// Previous states must be copied before reading, or the edge tests would compare a frame
		// with itself.
		primePrevious    = primePressed;
		secondPrevious   = secondPressed;
		tertiaryPrevious = tertiaryPressed;
		
		resetPrevious    = resetPressed;
		debugPrevious    = debugPressed;
		exitPrevious     = exitPressed;
		nextPrevious     = nextPressed;
		prevPrevious     = prevPressed;
		cheatsPrevious   =  cheatsPressed;
		dispossessPrevious =  dispossessPressed;
		menuPrevious	 = menuPressed;
		// numberPressed uses -1 for none, so any value >= 0 counts as held.
		numberPrevious   = numberPressed >= 0;
		shiftPrevious = shiftPressed;
		// Check to see if a GamePad is connected
		if (xbox.isConnected()) {
			readGamepad(bounds, scale);
			// The keyboard runs second with secondary set, so it ORs onto the gamepad values
			// instead of replacing them.
			readKeyboard(bounds, scale, true); // Read as a back-up
		} else {
			readKeyboard(bounds, scale, false);
		}
	}
	
    /**
     * Reads the input from the game-pad
     *
     * This method only worries about the left control stick.  However, these
     * values are still floating point values which are 0 unless indicated
     * otherwise.  The range of outputs for this input is -1 to 1.
     *
     * Unlike keyboard control, this is not a "summation"  That is because an
     * analog stick can provide fractional values, while a key can only
     * provide integer values. We must set control directly to provide all
     * flexibility.
     */
    private void readGamepad(Rectangle bounds, Vector2 scale) {
    	
    	resetPressed    = xbox.getStart();
    	exitPressed     = xbox.getBack();
    	nextPressed     = xbox.getRB();
    	prevPressed     = xbox.getLB();
    	primePressed    = xbox.getA();
    	debugPressed    = xbox.getY();
    	
        // Movement happens directly on the joysticks
        horizontal = xbox.getLeftX();
        vertical   = xbox.getLeftY();
	
        // Read the other buttons
        secondPressed   = (xbox.getRightTrigger() > 0.6f);
        tertiaryPressed = xbox.getA();
        	
        // Gamepad crosshair is the left stick
        crosscache.set(xbox.getLeftX(),xbox.getLeftY());
        // len2 is squared, so the 0.01 threshold equals a stick deflection of 0.1.
        if (crosscache.len2() > GP_THRESHOLD) {
        	// Make it accelerate
        	momentum += GP_ACCELERATE;
        	momentum = Math.min(momentum,GP_MAX_SPEED);
        	crosscache.scl(momentum);
        	crosscache.scl(1/scale.x,1/scale.y);
        	crosshair.add(crosscache);
        } else {
			// Releasing the stick resets momentum, so the next push starts slow again.
			momentum = 0;
		}
        clampPosition(bounds);
    }

    /**
     * Reads the input from the keyboard.
     *
     * This controller reads from the keyboard regardless of whether or not
     * a gamepad is connected.  
     */
    private void readKeyboard(Rectangle bounds, Vector2 scale, boolean secondary) {
        // Give priority to gamepad results
        resetPressed = (secondary && resetPressed) || Gdx.input.isKeyPressed(Input.Keys.R);
        debugPressed = (secondary && debugPressed) || Gdx.input.isKeyPressed(Input.Keys.B);
        addPressed = (secondary && addPressed) || Gdx.input.isKeyPressed(Input.Keys.O);
        removePressed = (secondary && removePressed) || Gdx.input.isKeyPressed(Input.Keys.I);
        addWallPressed = (secondary && addWallPressed) || Gdx.input.isKeyPressed(Input.Keys.L);
        removeWallPressed = (secondary && removeWallPressed) || Gdx.input.isKeyPressed(Input.Keys.K);
        incrPossessRangePressed = (secondary && incrPossessRangePressed) || Gdx.input.isKeyPressed(Input.Keys.P);
        cheatsPressed = (secondary && cheatsPressed) || Gdx.input.isKeyPressed(Input.Keys.GRAVE);

        // SPACE sets both dispossess and tertiary (below).
        dispossessPressed = (secondary && dispossessPressed) || Gdx.input.isKeyPressed(Input.Keys.SPACE);
		
		menuPressed = ((secondary && menuPressed) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE));
		shiftPressed = (secondary && shiftPressed) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT);

        primePressed    = (secondary && primePressed)   || Gdx.input.isButtonPressed(Input.Buttons.LEFT);
        secondPressed   = (secondary && secondPressed)  || Gdx.input.isButtonPressed(Input.Buttons.RIGHT);
        tertiaryPressed = (secondary && tertiaryPressed) || Gdx.input.isKeyPressed(Input.Keys.SPACE);
        
    	// Movement is summed. Holding left and right gives 0, and with a gamepad a key adds ±1 to
    	// the stick value, e.g. 0.8 + 1 = 1.8.
    	horizontal  = (secondary ? horizontal : 0.0f);
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT) || Gdx.input.isKeyPressed(Input.Keys.D)) {
        	horizontal += 1.0f;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT) || Gdx.input.isKeyPressed(Input.Keys.A)) {
        	horizontal -= 1.0f;
        }
        
        vertical = (secondary ? vertical : 0.0f);
        if (Gdx.input.isKeyPressed(Input.Keys.UP) || Gdx.input.isKeyPressed(Input.Keys.W)) {
        	vertical += 1.0f;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.DOWN) || Gdx.input.isKeyPressed(Input.Keys.S)) {
        	vertical -= 1.0f;
        }
        
        readNumber();
        
        // The mouse sets the crosshair only without a gamepad, whose stick moves it instead. It is
        // kept in world coordinates, y up, within the bounds.
        if (!secondary) {
            crosshair.set(Gdx.input.getX() / scale.x, (Gdx.graphics.getHeight() - Gdx.input.getY()) / scale.y);
            clampPosition(bounds);
        }
    }
    
    /** Records which number key is held, or -1 if none */
    private void readNumber(){
		// When several keys are held, the order decides: 0 wins, then 9 down to 1.
		if(Gdx.input.isKeyPressed(Input.Keys.NUM_0)){
			numberPressed = 0;
		} else if(Gdx.input.isKeyPressed(Input.Keys.NUM_9)){
			numberPressed = 9;
		} else if(Gdx.input.isKeyPressed(Input.Keys.NUM_8)){
			numberPressed = 8;
		} else if(Gdx.input.isKeyPressed(Input.Keys.NUM_7)){
			numberPressed = 7;
		} else if(Gdx.input.isKeyPressed(Input.Keys.NUM_6)){
			numberPressed = 6;
		} else if(Gdx.input.isKeyPressed(Input.Keys.NUM_5)){
			numberPressed = 5;
		} else if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)){
			numberPressed = 4;
		} else if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)){
			numberPressed = 3;
		} else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)){
			numberPressed = 2;
		} else if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)){
			numberPressed = 1;
		} else {
			numberPressed = -1;
		}
    }
	
	/**
	 * Clamp the cursor position so that it does not go outside the window
	 * 
	 * While this is not usually a problem with mouse control, this is critical 
	 * for the gamepad controls.
	 */
	private void clampPosition(Rectangle bounds) {
		// Bounds are inclusive. With x 0 and width 800, a crosshair at 820 becomes 800.
		crosshair.x = Math.max(bounds.x,Math.min(bounds.x + bounds.width,crosshair.x));
		crosshair.y = Math.max(bounds.y,Math.min(bounds.y + bounds.height,crosshair.y));
	}
}
