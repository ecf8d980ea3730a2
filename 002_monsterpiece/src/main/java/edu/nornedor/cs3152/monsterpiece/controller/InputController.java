package edu.nornedor.cs3152.monsterpiece.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;

import edu.nornedor.cs3152.monsterpiece.model.PlayerModel;

/**
 * Class for reading player keyboard and mouse input.
 */
public class InputController {

	private float horizontalVelocity;
	private float verticalVelocity;
	private boolean pressedCycleColor;
	private boolean pressedPause;
	private PlayerModel.Direction lastDirection = PlayerModel.Direction.FRONT;
	
	private boolean chargingWhack;
	private float whackChargeTime;
	private int whackLevel;
	private boolean releasedWhack;
	private boolean whackLevelChange;
	private boolean pressedDash;

	/**
	 * @return how much left/right
	 */
	public float getHorizontalVelocity() {
		return horizontalVelocity;
	}

	/**
	 * @return the up/down velocity
	 */
	public float getVerticalVelocity() {
		return verticalVelocity;
	}

	/**
	 * @return true if the whack button is being held (charging)
	 */
	public boolean isChargingWhack() {
		return chargingWhack;
	}

	/**
	 * @return true if player pressed the pause key this animation cycle
	 */
	public boolean didPressPause() {
		return pressedPause;
	}
	
	/**
	 * @return true if player pressed the dash key this animation cycle
	 */
	public boolean didPressDash() {
		return pressedDash;
	}
	
	/**
	 * @return true if player pressed the color toggle key this animation cycle
	 */
	public boolean didCycleColor() {
		return pressedCycleColor;
	}

	/**
	 * @return true if whack is released
	 */
	public boolean didReleaseWhack() {
		return releasedWhack;
	}
	
	/**
	 * @return level of the whack charge
	 */
	public int getWhackLevel() {
		return whackLevel;
	}
	
	/**
	 * @return true if level of the whack charge has changed
	 */
	public boolean didWhackLevelChange() {
		return whackLevelChange;
	}
	
	public float getMouseX() {
		return Gdx.input.getX();
	}
	
	public float getMouseY() {
		return Gdx.input.getY();
	}
	
	public PlayerModel.Direction getLastDirection() {
		return lastDirection;
	}
	
	public float getWhackChargeTime() {
		return whackChargeTime;
	}
	
	/**
	 * Reads the input for the player and converts the result into game logic.
	 *
	 * Movement, whack charging and the configurable dash, pause and color keys
	 * are polled once per call.
	 */
	public void sync() {
		int up;
		int down;
		int left;
		int right;
		if (GameSettings.is_WASD) {
			up = Keys.W;
			down = Keys.S;
			left = Keys.A;
			right = Keys.D;
		} else {
			up = Keys.UP;
			down = Keys.DOWN;
			left = Keys.LEFT;
			right = Keys.RIGHT;
		}
		int whack;
		if (GameSettings.is_RightClick) {
			whack = Buttons.RIGHT;
		} else {
			whack = Buttons.LEFT;
		}
		int dash = GameSettings.dashKey;
		int pause = GameSettings.pauseKey;
		int cycleColor = GameSettings.toggleColorKey;
		
		// Per-frame flags are cleared first so each stays true for exactly one sync.
		// whackLevelTemp starts from the current level, so the level is kept unless the whack
		// button is held.
		releasedWhack = false;
		whackLevelChange = false;
		int whackLevelTemp = whackLevel;
		
		pressedPause = false;
		pressedDash = false;
		pressedCycleColor = false;

		// Opposite keys held together cancel to 0. Horizontal is checked after vertical, so a
		// diagonal leaves lastDirection as LEFT or RIGHT.
		if (Gdx.input.isKeyPressed(up) && !Gdx.input.isKeyPressed(down)) {
			verticalVelocity = 1f;
			lastDirection = PlayerModel.Direction.BACK;
		} else if (Gdx.input.isKeyPressed(down) && !Gdx.input.isKeyPressed(up)) {
			verticalVelocity = -1f;
			lastDirection = PlayerModel.Direction.FRONT;
		} else {
			verticalVelocity = 0;
		}

		if (Gdx.input.isKeyPressed(left) && !Gdx.input.isKeyPressed(right)) {
			horizontalVelocity = -1f;
			lastDirection = PlayerModel.Direction.LEFT;
		} else if (Gdx.input.isKeyPressed(right) && !Gdx.input.isKeyPressed(left)) {
			horizontalVelocity = 1f;
			lastDirection = PlayerModel.Direction.RIGHT;
		} else {
			horizontalVelocity = 0;
		}

		// normalize movement velocity
		if (verticalVelocity != 0 && horizontalVelocity != 0) {
			// 0.71 is about 1/sqrt(2), so diagonal speed is about 1.004 instead of 1.41.
			verticalVelocity *= 0.71;
			horizontalVelocity *= 0.71;
		}

		// if player presses whack
		if (Gdx.input.isButtonJustPressed(whack)) {
			chargingWhack = true;
			whackChargeTime = 0;
		}

		// if player is charging whack
		if (chargingWhack && Gdx.input.isButtonPressed(whack)) {
			whackChargeTime += Gdx.graphics.getDeltaTime();

			// Held under 0.5s is level 1, otherwise level 2. For example, 0.6s of holding gives
			// level 2.
			if (whackChargeTime < 0.5f) {
				whackLevelTemp = 1;
			} else {
				whackLevelTemp = 2;
			}
			
			// Only the step up to level 2 is flagged. Dropping back to 1 at the start of a new
			// charge is not.
			if (whackLevelTemp != whackLevel && whackLevelTemp != 1) {
				whackLevelChange = true;
			}
		}
		whackLevel = whackLevelTemp;

		// if player stops charging the whack
		if (chargingWhack && !Gdx.input.isButtonPressed(whack)) {
			chargingWhack = false;

			// only whack if held for long enough (debounce)
			if (whackChargeTime > 0.05f) {
				releasedWhack = true;
			}

			whackChargeTime = 0;
		}

		if (Gdx.input.isKeyJustPressed(cycleColor)) {
			pressedCycleColor = true;
		}
		
		if (Gdx.input.isKeyJustPressed(pause)) {
			pressedPause = true;
		}
		
		if (Gdx.input.isKeyJustPressed(dash)) {
			pressedDash = true;
		}
	}

	public boolean didPressAnyKey() {
		return Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) || Gdx.input.justTouched();
	}

	/**
	 * Resets the whack charge time to 0
	 */
	public void resetChargedTime() {
		whackChargeTime = 0f;
	}
	
	/**
	 * Clears charge and release state but leaves whackLevel as it is.
	 */
	public void reset() {
		chargingWhack = false;
		whackChargeTime = 0;
		releasedWhack = false;
	}
}
