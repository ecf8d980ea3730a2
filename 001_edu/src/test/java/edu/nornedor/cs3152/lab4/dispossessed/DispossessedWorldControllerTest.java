/*
 * Drives DispossessedWorldController through real levels without a window. The backend, the asset
 * manager and one canvas are set up once for the class. Each test then builds a fresh controller,
 * loads its content, records every exit code its screen listener receives, and starts on the basic
 * tutorial. Tests advance the game by calling render with a fixed 1/60 s step, and steer input
 * through Headless's key and button sets and its aim call. Those sets are cleared after each test,
 * before the controller unloads its content from the shared manager.
 */
package edu.nornedor.cs3152.lab4.dispossessed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.cs3152.lab4.GDXRoot;
import edu.nornedor.cs3152.lab4.GameCanvas;
import edu.nornedor.cs3152.lab4.Headless;
import edu.nornedor.cs3152.lab4.ai.UnitState;
import edu.nornedor.cs3152.lab4.ai.WorldGraphNode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game as GDXRoot joins it: content loaded, canvas and listener set, a level loaded. */
public class DispossessedWorldControllerTest {
	/**
	 * Static so that the assets loaded for one test's controller come from the same manager that
	 * later tests unload from and reload into.
	 */
	private static AssetManager manager;
	private static GameCanvas canvas;
	private DispossessedWorldController controller;
	/**
	 * Each code passed to the screen listener, in arrival order; tests expect it to stay empty, or
	 * to hold exactly the one exit they provoked.
	 */
	private final List<Integer> exits = new ArrayList<>();

	@BeforeClass
	public static void loadContent() {
		Headless.start();
		// The manager and canvas are taken only after Headless.start, and every test in the class
		// shares them.
		manager = Headless.manager();
		canvas = new GameCanvas();
	}

	@Before
	public void playTheTutorial() {
		controller = new DispossessedWorldController();
		// The order matters: preLoadContent queues assets, finishLoading blocks until the manager
		// has loaded everything queued, and only then can loadContent read them.
		controller.preLoadContent(manager);
		manager.finishLoading();
		controller.loadContent(manager);
		controller.setCanvas(canvas);
		// The listener receives the screen and an exit code; it records the code before hiding the
		// screen, so a test can still inspect the world afterward.
		controller.setScreenListener((Screen screen, int code) -> {
			// As GDXRoot does, the game leaves the screen.
			exits.add(code);
			screen.hide();
		});
		controller.loadLevel("00_basic_tutorial");
		// show is called after loadLevel, and the pause test calls it again after an exit has
		// hidden the screen.
		controller.show();
	}

	@After
	public void release() {
		// Held keys and buttons persist between tests, so they are cleared here to stop one test's
		// input from leaking into the next.
		Headless.keys.clear();
		Headless.buttons.clear();
		// Releases this controller's assets so that the next test's preLoadContent queues them
		// again on the shared manager.
		controller.unloadContent(manager);
	}

	/**
	 * Each call is one frame of 1/60 s, so 60 frames simulate one second of play and 240 frames
	 * simulate four.
	 */
	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			controller.render(1 / 60f);
		}
	}

	/**
	 * Finds a unit by its spawn point: it returns the first unit within 0.1 of (x, y), or fails
	 * with that position in the message. A unit that has already moved away can no longer be found
	 * this way.
	 */
	private UnitObject unitAt(float x, float y) {
		for (UnitObject unit : controller.getDWorld().getUnits()) {
			if (unit.getPosition().dst(x, y) < 0.1f) {
				return unit;
			}
		}
		throw new AssertionError("no unit at " + x + ", " + y);
	}

	@Test
	public void aLevelLoadsWithTheGhostInCharge() {
		DispossessedWorld world = controller.getDWorld();
		assertEquals(4, world.getUnits().size);
		assertSame(world.getGhost(), world.getActiveUnit());
		assertEquals(1, world.getTargetKills());
		assertEquals(4, world.getWalls().size());
		assertEquals(1, world.getDoors().size());
		assertNotNull(world.getGhost().getBody());
		assertEquals(UnitType.HUNTER, unitAt(16, 7.2f).getType());
		// The hunter spawned at (16, 7.2) carries a two-node patrol path.
		assertEquals(2, unitAt(16, 7.2f).ai.getPatrolPath().getCount());
		frames(3);
		assertTrue(exits.isEmpty());
	}

	@Test
	public void everyLevelOfGdxRootLoadsAndPlays() throws Exception {
		// The private static LEVELS array is read by reflection, so the test follows whatever list
		// GDXRoot itself plays and also checks that it has 17 entries.
		Field levels = GDXRoot.class.getDeclaredField("LEVELS");
		levels.setAccessible(true);
		String[] names = (String[]) levels.get(null);
		assertEquals(17, names.length);
		for (String name : names) {
			controller.loadLevel(name);
			controller.show();
			DispossessedWorld world = controller.getDWorld();
			// Each assertion takes the level name as its message, so a failure names the level
			// that broke.
			assertSame(name, world.getGhost(), world.getActiveUnit());
			assertTrue(name, world.getTotalEnemies() > 0);
			assertEquals(name, 1, world.getDoors().size());
			// past the units' first decide tick; the ghost may be killed meanwhile
			frames(180);
			// Only two outcomes pass: no exit at all, or exactly one EXIT_LOSE from the ghost
			// being killed.
			assertTrue(name + exits, exits.isEmpty() || exits.equals(List.of(DispossessedWorldController.EXIT_LOSE)));
			// Cleared so that each level's outcome is judged on its own.
			exits.clear();
		}
	}

	@Test
	public void aLevelSavedAsTheEditorSavesItPlaysAgain() {
		// The test reads back new_levels/controller_test.json, the path at which
		// serializeToFile("controller_test") is expected to write. The file is deleted once its
		// text has been read.
		FileHandle saved = new FileHandle("new_levels/controller_test.json");
		controller.getDWorld().serializeToFile("controller_test");
		// The saved text is loaded into a new DispossessedWorld, so every count checked below must
		// come from the JSON and none from the earlier world.
		controller.loadLevel(new DispossessedWorld(null), saved.readString());
		saved.delete();
		DispossessedWorld world = controller.getDWorld();
		assertEquals(4, world.getUnits().size);
		assertEquals(2, unitAt(16, 7.2f).ai.getPatrolPath().getCount());
		assertEquals(4, world.getWalls().size());
		assertEquals(4, world.getBackgrounds().size());
		assertEquals(1, world.getDoors().size());
		assertEquals(1, world.getTargetKills());
		frames(3);
		assertTrue(exits.isEmpty());
	}

	@Test
	public void theGhostPossessesAUnitInRangeForItsEctoplasmButNotOneOutOfRange() {
		GhostUnit ghost = controller.getDWorld().getGhost();
		// The hunter at (16, 7.2) is out of the ghost's reach: right-clicking it leaves the ghost
		// active with its ectoplasm still full.
		UnitObject far = unitAt(16, 7.2f);
		frames(2);
		Headless.aim(16, 7.2f);
		Headless.buttons.add(Input.Buttons.RIGHT);
		frames(2);
		Headless.buttons.clear();
		assertSame(ghost, controller.getDWorld().getActiveUnit());
		assertEquals(ghost.getMaxEctoplasm(), ghost.getEctoplasm());

		UnitObject near = unitAt(7.3f, 9);
		// Aiming alone for one frame makes the near hunter the highlighted unit; the right click
		// on the next frame then possesses it.
		Headless.aim(near.getX(), near.getY());
		frames(1);
		assertSame(near, controller.getDWorld().getHighlightedUnit());
		Headless.buttons.add(Input.Buttons.RIGHT);
		frames(1);
		assertSame(near, controller.getDWorld().getActiveUnit());
		assertTrue(near.isPossessed());
		assertFalse(ghost.isTangible());
		// Possession costs exactly HUNTER's ectoplasm cost; for example, a maximum of M leaves M
		// minus that cost.
		assertEquals(ghost.getMaxEctoplasm() - UnitType.HUNTER.getEctoplasmCost(), ghost.getEctoplasm());

		// The possessed hunter walks toward the other and shoots where the mouse points; SPACE
		// lets it go.
		Headless.keys.add(Input.Keys.D);
		Headless.buttons.add(Input.Buttons.LEFT);
		// The aim is refreshed every frame because the far hunter may move while it is being shot
		// at.
		for (int i = 0; i < 60; i++) {
			Headless.aim(far.getX(), far.getY());
			frames(1);
		}
		// The near hunter started at x 7.3, so a value above 8 means D moved it more than 0.7 to
		// the right during the 60 frames.
		assertTrue(near.getX() > 8);
		Headless.keys.clear();
		assertTrue(far.getHitpoints() < far.getMaxHitpoints());
		Headless.buttons.clear();
		Headless.keys.add(Input.Keys.SPACE);
		frames(1);
		assertSame(ghost, controller.getDWorld().getActiveUnit());
		assertFalse(near.isPossessed());
		assertTrue(ghost.isTangible());
	}

	@Test
	public void anEnemyFindsAPathTowardTheGhost() {
		UnitObject hunter = unitAt(16, 7.2f);
		GhostUnit ghost = controller.getDWorld().getGhost();
		// The goal is the graph node under the ghost. A successful search returns true and ends
		// the hunter's path at that node.
		WorldGraphNode goal = controller.getDWorld().getGraph().getNodeByPosition(ghost.getX(), ghost.getY());
		assertTrue(UnitState.findPathToNode(hunter, goal));
		assertEquals(goal, hunter.ai.getPath().get(hunter.ai.getPath().getCount() - 1));
		// Left to their minds, the enemies leave their spawn and move.
		UnitObject other = unitAt(7.3f, 9);
		frames(240);
		// Passes if either enemy has left its spawn, because either one alone may stay in place.
		assertTrue(hunter.getPosition().dst(16, 7.2f) > 0.1f || other.getPosition().dst(7.3f, 9) > 0.1f);
	}

	@Test
	public void damageKillsAnEnemyWhichThenLeavesTheWorld() {
		UnitObject hunter = unitAt(7.3f, 9);
		// Damage equal to max hitpoints, taken after 10 has already been lost, would make the
		// total 10 below zero; the next assertion shows hitpoints stop at 0 and the unit enters
		// DYING.
		controller.inflictDamage(hunter, 10);
		assertEquals(hunter.getMaxHitpoints() - 10, hunter.getHitpoints());
		controller.inflictDamage(hunter, hunter.getMaxHitpoints());
		assertEquals(0, hunter.getHitpoints());
		assertEquals(UnitObject.ActionState.DYING, hunter.getActionState());
		// Two seconds of frames are enough for the dying unit to be removed from the world's unit
		// array, compared by identity.
		frames(120);
		assertFalse(controller.getDWorld().getUnits().contains(hunter, true));
	}

	@Test
	public void theHitpointBarShowsTheTenthsLeft() {
		UnitObject hunter = unitAt(16, 7.2f);
		List<Texture> drawn = new ArrayList<>();
		// This canvas records the texture passed to the nine-argument draw and draws nothing, so
		// the test can see which bar texture drawMetrics picks first.
		GameCanvas recorder = new GameCanvas() {
			@Override
			public void draw(Texture image, Color tint, float ox, float oy, float x, float y, float angle, float sx, float sy) {
				drawn.add(image);
			}
		};
		// Three tenths of the bar, then two
		for (int tenths = 3; tenths >= 2; tenths--) {
			hunter.setHitpoints(hunter.getMaxHitpoints() * tenths / 10);
			drawn.clear();
			hunter.drawMetrics(recorder);
			// The index is 24 minus the tenths left: 21 at three tenths and 22 at two.
			assertSame(UnitObject.unit_textures[24 - tenths], drawn.get(0));
		}
	}

	@Test
	public void killingTheTargetsAndReachingTheDoorWins() {
		GhostUnit ghost = controller.getDWorld().getGhost();
		// The ghost is placed at the door before the one target has been killed; five frames with
		// no exit show that reaching the door alone does not win.
		ghost.setPosition(24.3f, 7.2f);
		frames(5);
		assertTrue(exits.isEmpty());
		// 1000 damage kills the hunter and meets the level's single target kill, so within the
		// next five frames the ghost at the door produces EXIT_WIN.
		controller.inflictDamage(unitAt(16, 7.2f), 1000);
		frames(5);
		assertEquals(List.of(DispossessedWorldController.EXIT_WIN), exits);
	}

	@Test
	public void theGhostDyingLosesAndEscPauses() {
		Headless.keys.add(Input.Keys.ESCAPE);
		frames(1);
		// ESC produces EXIT_PAUSE; because the listener hid the screen, show is called again
		// before play resumes.
		assertEquals(List.of(DispossessedWorldController.EXIT_PAUSE), exits);
		Headless.keys.clear();
		exits.clear();
		controller.show();
		// Damage equal to the ghost's maximum hitpoints kills it, which produces EXIT_LOSE on the
		// next frame.
		controller.inflictDamage(controller.getDWorld().getGhost(), UnitType.GHOST.getMaxHitpoints());
		frames(1);
		assertEquals(List.of(DispossessedWorldController.EXIT_LOSE), exits);
	}
}
