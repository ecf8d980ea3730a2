package edu.nornedor.cs3152.monsterpiece.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import edu.nornedor.cs3152.monsterpiece.view.GameView;

/**
 * Globally accessed holder for GameSettings, with a shared instance
 * Stores and controls settings and menu options relating to key access
 */
public class GameSettings {
    /**
     * Lazily created without synchronization. Only sfxVolume needs an instance; every other
     * setting is static.
     */
    private static GameSettings instance;

    /**
     * Returns the shared instance of GameSettings
     * @return instance of GameSettings
     */
    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    /**
     * Says which slider owns the mouse drag: 0 none, 1 volume, 2 music, 3 SFX. A slider can be
     * grabbed only while this is 0, so one press never drags two sliders.
     */
    public static int activeSlider = 0;

    /**
     * Resets key configuration to the defaults
     */
    public static void resetToDefault() {
        // Leaves the waiting flags and activeSlider untouched.
        is_WASD = true;
        is_RightClick = false;
        dashKey = Input.Keys.SHIFT_LEFT;
        pauseKey = Input.Keys.ESCAPE;
        toggleColorKey = Input.Keys.SPACE;
    }

    // Controls toggle state: WASD (true) vs Arrows (false)
    public static boolean is_WASD = true;

    // Mouse interaction: left click (false) vs right click (true)
    public static boolean is_RightClick = false;

    /**
     * Checks for a key press while waiting to rebind a key and assigns it; meant to be called every frame
     * @return the key code that was pressed, or -1 if none
     */
    public static int updateKeyRebinding() {
        // Scans keycodes 0 to 254, and the lowest just-pressed code wins. Only one waiting request
        // is served per press: dash first, then pause, then color. The flag is cleared and the
        // code returned even when assignKey refuses a movement key, leaving that binding
        // unchanged.
        for (int i = 0; i < 255; i++) {
            if(Gdx.input.isKeyJustPressed(i)) {
                if(waitingForDashKey) {
                    assignKey(i, "dash");
                    waitingForDashKey = false;
                    return i;
                } else if (waitingForPauseKey) {
                    assignKey(i, "pause");
                    waitingForPauseKey = false;
                    return i;
                } else if (waitingForColorKey) {
                    assignKey(i, "color");
                    waitingForColorKey = false;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Responsible for assigning every nonMovement key unique binding, so that key press does not register to multiple functions at the same time
     * @param newKey the key code to assign
     * @param action the action to bind: "dash", "pause" or "color"
     */
    private static void assignKey(int newKey, String action) {
        // Arrow keys are refused only while arrows are the movement scheme, and WASD keys only
        // while WASD is.
        boolean isWASDKey = (newKey == Input.Keys.W || newKey == Input.Keys.A || newKey == Input.Keys.S || newKey == Input.Keys.D);
        boolean isArrowKey = (newKey == Input.Keys.UP || newKey == Input.Keys.DOWN || newKey == Input.Keys.LEFT || newKey == Input.Keys.RIGHT);

        if ((is_WASD && isWASDKey) || (!is_WASD && isArrowKey)) return;

        // 0 (Input.Keys.UNKNOWN) marks an action as unbound. Clearing whichever action held newKey
        // keeps each key on at most one action. An unrecognised action name strips the key from
        // the others and binds it to none.
        if (dashKey == newKey) dashKey = 0;
        if (pauseKey == newKey) pauseKey = 0;
        if (toggleColorKey == newKey) toggleColorKey = 0;

        switch (action) {
            case "dash": dashKey = newKey; break;
            case "pause": pauseKey = newKey; break;
            case "color": toggleColorKey = newKey; break;
        }
        // Together with the early return above, this leaves no action on any of W, A, S, D or the
        // four arrow keys.
        invalidateMovementConflicts();
    }

    /**
     * This is to ensure that no key is confused in its function
     * ex: D is used for going right and could also be a pause key if a call was not made to explicitly reset
     * this will reset the pause key if movement is set to WASD and D becomes pause.
     */
    public static void invalidateMovementConflicts() {
        if (is_WASD) {
            if (dashKey == Input.Keys.UP || dashKey == Input.Keys.DOWN || dashKey == Input.Keys.LEFT || dashKey == Input.Keys.RIGHT) dashKey = 0;
            if (pauseKey == Input.Keys.UP || pauseKey == Input.Keys.DOWN || pauseKey == Input.Keys.LEFT || pauseKey == Input.Keys.RIGHT) pauseKey = 0;
            if (toggleColorKey == Input.Keys.UP || toggleColorKey == Input.Keys.DOWN || toggleColorKey == Input.Keys.LEFT || toggleColorKey == Input.Keys.RIGHT) toggleColorKey = 0;
        } else {
            if (dashKey == Input.Keys.W || dashKey == Input.Keys.A || dashKey == Input.Keys.S || dashKey == Input.Keys.D) dashKey = 0;
            if (pauseKey == Input.Keys.W || pauseKey == Input.Keys.A || pauseKey == Input.Keys.S || pauseKey == Input.Keys.D) pauseKey = 0;
            if (toggleColorKey == Input.Keys.W || toggleColorKey == Input.Keys.A || toggleColorKey == Input.Keys.S || toggleColorKey == Input.Keys.D) toggleColorKey = 0;
        }
    }

    // Flags indicating if user is currently remapping specific keys
    public static boolean waitingForDashKey = false;
    public static boolean waitingForPauseKey = false;
    public static boolean waitingForColorKey = false;

    // Keycodes that can be toggled
    public static int dashKey = Input.Keys.SHIFT_LEFT;
    public static int pauseKey = Input.Keys.ESCAPE;
    public static int toggleColorKey = Input.Keys.SPACE;



    // Volume slider variables
    private static boolean draggingSlider = false; // Tracks whether slider is being dragged

    /**
     * Allows user to drag to desired value by moving currentX along with mouseX and then holding it where the user has clicked and released click
     * @param gameView the GameView
     * @param rootController the RootController
     */
    public static void updateSlider(GameView gameView, RootController rootController) {
        float mx = Gdx.input.getX();
        // libGDX reports mouse y from the top of the window; this flips it to a bottom-up y before
        // comparing with the slider bounds.
        float my = Gdx.graphics.getHeight() - Gdx.input.getY();

        float sx = gameView.getSliderX();
        float sy = gameView.getSliderY();
        float sw = gameView.getSliderWidth();
        float sh = gameView.getSliderHeight();

        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && !draggingSlider && activeSlider == 0) {
            // The grab area reaches 10 pixels above and below the track, but horizontally it is
            // exactly the track width.
            if (mx >= sx && mx <= sx + sw && my >= sy - 10 && my <= sy + sh + 10) {
                draggingSlider = true;
                activeSlider = 1;
            }
        }

        if (draggingSlider && Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            // Once grabbed, the pointer may leave the track; the value stays clamped to 0..100.
            // Example: sx 100, sw 200, mx 250 gives ratio 0.75 and value 75.
            float ratio = (mx - sx) / sw;
            ratio = Math.max(0, Math.min(1, ratio));
            float newValue = ratio * 100;

            gameView.setSliderValue(newValue);
            rootController.setVolume(newValue);
        }

        // Releasing the button clears activeSlider whichever slider owned it, and every slider
        // update does this.
        if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            draggingSlider = false;
            activeSlider = 0;
        }
    }

    private static boolean draggingMusicSlider = false;

    /**
     * Same drag logic as updateSlider, claiming activeSlider 2 and driving music volume.
     */
    public static void updateMusicSlider(GameView gameView, RootController rootController) {
        float mx = Gdx.input.getX();
        float my = Gdx.graphics.getHeight() - Gdx.input.getY();

        float sx = gameView.getMusicSliderX();
        float sy = gameView.getMusicSliderY();
        float sw = gameView.getMusicSliderWidth();
        float sh = gameView.getMusicSliderHeight();

        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && !draggingMusicSlider && activeSlider == 0) {
            if (mx >= sx && mx <= sx + sw && my >= sy - 10 && my <= sy + sh + 10) {
                draggingMusicSlider = true;
                activeSlider = 2;
            }
        }

        if (draggingMusicSlider && Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            float ratio = (mx - sx) / sw;
            ratio = Math.max(0, Math.min(1, ratio));
            float newValue = ratio * 100;

            gameView.setMusicSliderValue(newValue);
            rootController.setMusicVolume(newValue);
        }

        if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            draggingMusicSlider = false;
            activeSlider = 0;
        }
    }

    /**
     * Per instance, unlike the other settings, so separate GameSettings objects keep separate
     * values.
     */
    float sfxVolume = 1.0f; // default to full volume

    public float getSfxVolume() {
        return sfxVolume;
    }

    public void setSfxVolume(float volume) {
        sfxVolume = volume;
    }


    private static boolean draggingSFXSlider = false;

    /**
     * Update function for the SFX slider
     * Allows user to adjust the slider
     * @param gameView the GameView
     * @param rootController the RootController
     */
    public static void updateSFXSlider(GameView gameView, RootController rootController) {
        // Same drag logic as updateSlider, claiming activeSlider 3 and driving SFX volume.
        float mx = Gdx.input.getX();
        float my = Gdx.graphics.getHeight() - Gdx.input.getY();

        float sx = gameView.getSFXSliderX();
        float sy = gameView.getSFXSliderY();
        float sw = gameView.getSFXSliderWidth();
        float sh = gameView.getSFXSliderHeight();

        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && !draggingSFXSlider && activeSlider == 0) {
            if (mx >= sx && mx <= sx + sw && my >= sy - 10 && my <= sy + sh + 10) {
                draggingSFXSlider = true;
                activeSlider = 3;
            }
        }

        if (draggingSFXSlider && Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            float ratio = (mx - sx) / sw;
            ratio = Math.max(0, Math.min(1, ratio));
            float newValue = ratio * 100;

            gameView.setSFXSliderValue(newValue);
            rootController.setSFXVolume(newValue);
        }

        if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            draggingSFXSlider = false;
            activeSlider = 0;
        }
    }
}
