/*
 * Loads the tutorial level through DispossessedWorldController, in the same steps the game uses,
 * and checks steering and state machine behaviour on two of its units. @Before loads a fresh level
 * for every test and @After unloads it, so state changes made in one test do not carry over. Units
 * 1 and 2 of the loaded world are used as the near and far hunter.
 */
package edu.nornedor.cs3152.lab4.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.lab4.GameCanvas;
import edu.nornedor.cs3152.lab4.Headless;
import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorld;
import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorldController;
import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The enemies' minds in the tutorial level as the game loads it: ghost at (7.6, 7.2). */
public class UnitStateTest {
	private AssetManager manager;
	private DispossessedWorldController controller;
	/** The hunter beside the ghost, and the one far to its right */
	private UnitObject near, far;

	@Before
	public void loadTheTutorial() {
		Headless.start();
		manager = Headless.manager();
		controller = new DispossessedWorldController();
		controller.preLoadContent(manager);
		manager.finishLoading();
		controller.loadContent(manager);
		controller.setCanvas(new GameCanvas());
		controller.loadLevel("00_basic_tutorial");
		DispossessedWorld world = controller.getDWorld();
		near = world.getUnits().get(1);
		far = world.getUnits().get(2);
	}

	@After
	public void release() {
		controller.unloadContent(manager);
	}

	/**
	 * Only the message code is set; every other field of the Telegram keeps its default.
	 */
	private static Telegram message(int code) {
		Telegram telegram = new Telegram();
		telegram.message = code;
		return telegram;
	}

	@Test
	public void anObstacleRayLooksAlongTheMotionOfAUnitThatNoLongerAccelerates() {
		// With velocity along +x, the ray's end keeps the unit's y of 7.2 and is expected at x 18.
		far.setLinearVelocity(new Vector2(2, 0));
		Ray<Vector2> ray = new UnitSingleRayConfiguration(far, 2).updateRays()[0];
		assertEquals(18, ray.end.x, 0.001f);
		assertEquals(7.2f, ray.end.y, 0.001f);
	}

	@Test
	public void aStrafingUnitKeepsItsOwnSidewaysDirectionWhileOthersLookForTheGhost() {
		far.getStateMachine().changeState(UnitState.STRAFE);
		// Message 3 goes to the strafing unit before the patrol update of the other hunter and the
		// strafe update of this one.
		UnitState.STRAFE.onMessage(far, message(3));
		UnitState.PATROL.update(near);
		UnitState.STRAFE.update(far);
		// Sideways to the ghost straight to its left
		assertEquals(0, far.ai.getHorizontal(), 0.001f);
		assertEquals(1, Math.abs(far.ai.getVertical()), 0.001f);
	}

	@Test
	public void aPatrolQueuedInTheChaseDoesNotEndTheAttackThatFollowed() {
		// PATROL is queued while chasing, then ATTACK is entered. Message 0 must then leave the
		// unit in ATTACK rather than switching to the queued state.
		far.getStateMachine().changeState(UnitState.CHASE);
		far.ai.nextState = UnitState.PATROL;
		far.getStateMachine().changeState(UnitState.ATTACK);
		far.getStateMachine().handleMessage(message(0));
		assertTrue(far.getStateMachine().isInState(UnitState.ATTACK));
	}
}
