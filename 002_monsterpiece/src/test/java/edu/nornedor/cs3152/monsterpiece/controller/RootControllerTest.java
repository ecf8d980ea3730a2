/*
 * Plays Monsterpiece through the single game that Harness runs, so the same RootController,
 * preferences and saveData carry over from test to test. Before each test the main menu is shown
 * on the game thread; after it, held keys are released. Tests move between screens by clicking
 * buttons that Harness finds in the current stage, indexed in layout order as the inline comments
 * list them. waitFor checks a condition on the game thread and steps one frame at a time until it
 * holds or a wall-clock deadline passes.
 */
package edu.nornedor.cs3152.monsterpiece.controller;

import static edu.nornedor.cs3152.monsterpiece.Harness.buttons;
import static edu.nornedor.cs3152.monsterpiece.Harness.call;
import static edu.nornedor.cs3152.monsterpiece.Harness.click;
import static edu.nornedor.cs3152.monsterpiece.Harness.frames;
import static edu.nornedor.cs3152.monsterpiece.Harness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import edu.nornedor.cs3152.monsterpiece.Harness;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.model.BucketModel;
import edu.nornedor.cs3152.monsterpiece.model.EntityModel;
import edu.nornedor.cs3152.monsterpiece.model.TileModel;
import edu.nornedor.cs3152.monsterpiece.view.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Monsterpiece from its start, as the launcher runs it. */
public class RootControllerTest {
	private RootController root;

	@Before
	public void startOnTheMainMenu() throws Exception {
		root = Harness.start();
		call(() -> {
			// Screens are game-thread state, so switching them goes through call like every other
			// change.
			root.setScreen(root.mainMenu);
			return null;
		});
	}

	@After
	public void releaseKeys() {
		Harness.heldKeys.clear();
	}

	/**
	 * The condition is evaluated on the game thread before each frame. The assertion fails only
	 * after the deadline; seconds * 1000L is computed in long.
	 */
	private void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!call(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			frames(1);
		}
	}

	@Test
	public void startShowsTheMainMenuPlaysMusicAndSetsUpPreferences() throws Exception {
		assertSame(root.mainMenu, root.screen);
		assertNotNull(root.audioController.currentMusic);
		assertTrue(root.prefs.getBoolean("initialized"));
		// 65 is the master volume value found in preferences once they have been initialized.
		assertEquals(65f, root.prefs.getFloat("master_volume"), 0f);
		// A track the soundtrack lacks leaves the music playing
		Object music = root.audioController.currentMusic;
		call(() -> {
			// Track 99 is not in the soundtrack, so the music that was playing must still be the
			// current music afterward.
			root.audioController.playMusic(99);
			return null;
		});
		assertSame(music, root.audioController.currentMusic);
	}

	/** Reads the preferences as the game does at its start */
	private void loadData() throws Exception {
		call(() -> {
			// LoadData is private, so it is looked up and invoked by reflection on the game
			// thread.
			Method loadData = RootController.class.getDeclaredMethod("LoadData");
			loadData.setAccessible(true);
			return loadData.invoke(root);
		});
	}

	@Test
	public void mainMenuOpensTheLevelSelectorAndSettings() throws Exception {
		// Quit, Play, Settings.
		click(buttons().get(1));
		assertSame(root.levelSelector, root.screen);
		call(() -> {
			root.setScreen(root.mainMenu);
			return null;
		});
		click(buttons().get(2));
		assertSame(root.settings, root.screen);
		// On the settings screen, the pause key returns to the main menu.
		tap(GameSettings.pauseKey);
		assertSame(root.mainMenu, root.screen);
	}

	@Test
	public void levelSelectorPagesThroughSixLevelsAndPlaysTheClickedOne() throws Exception {
		call(() -> {
			root.setScreen(root.levelSelector);
			return null;
		});
		// Menu, Quit, right arrow, then levels 1 to 6.
		List<Button> page = buttons();
		// The first page has 9 buttons, with the right arrow at index 2. From the second page
		// onward the left arrow takes index 2, which moves the right arrow to index 3, so three
		// clicks in total reach page 4.
		assertEquals(9, page.size());
		click(page.get(2));
		click(buttons().get(3));
		click(buttons().get(3));
		// Page 4: Menu, Quit, left arrow and levels 19 to 24, with no right arrow.
		page = buttons();
		assertEquals(9, page.size());
		// On page 4, levels 19 to 24 fill indices 3 to 8, so index 8 starts level 24 and leaves no
		// screen shown while it plays.
		click(page.get(8));
		assertNull(root.screen);
		assertEquals(24, root.getCurrentLevelNumber());
		assertTrue(root.gameOngoing);
	}

	@Test
	public void settingsTabsAndKeyRebindingAreKeptInPreferences() throws Exception {
		call(() -> {
			root.setScreen(root.settings);
			return null;
		});
		// Menu, Quit, Controls, Audio, About, WASD, arrows, left click, right click, dash, color, pause.
		List<Button> controls = buttons();
		assertEquals(12, controls.size());
		// Index 6 chooses the arrow keys, setting the "wasd" preference to false; index 5 sets it
		// back to true.
		click(controls.get(6));
		assertFalse(root.prefs.getBoolean("wasd"));
		click(controls.get(5));
		assertTrue(root.prefs.getBoolean("wasd"));
		// After the dash button is clicked, the next tapped key becomes the dash binding, both in
		// GameSettings and under "dash" in preferences.
		click(controls.get(9));
		tap(Input.Keys.Q);
		assertEquals(Input.Keys.Q, GameSettings.dashKey);
		assertEquals(Input.Keys.Q, root.prefs.getInteger("dash"));
		click(controls.get(3));
		assertSame(root.settings, root.screen);
		// The Audio page shows 5 buttons, and so does About at index 4.
		assertEquals(5, buttons().size());
		click(buttons().get(4));
		assertEquals(5, buttons().size());
		// The pause key still returns to the screen that opened settings.
		tap(GameSettings.pauseKey);
		assertSame(root.mainMenu, root.screen);
		// At the next start, the saved volume level is the one applied
		root.prefs.putFloat("music_volume", 30f);
		// A saved music volume of 30 becomes an audio volume of 0.3 when preferences are reloaded.
		loadData();
		assertEquals(0.3f, root.audioController.getVolume(), 0.001f);
		// Opened on the audio page, the screen draws with no key labels built
		call(() -> {
			// A Settings screen built with 1 opens on the audio page. Whatever render does, the
			// finally block restores the main menu and disposes of the screen.
			Settings audio = new Settings(root.assets, root, root.spriteBatch, 1);
			root.setScreen(audio);
			try {
				audio.render(1 / 60f);
			} finally {
				root.setScreen(root.mainMenu);
				audio.dispose();
			}
			return null;
		});
	}

	@Test
	public void paintingEveryCanvasTileWinsAndNextAfterTheLastLevelOpensTheSelector() throws Exception {
		call(() -> {
			// not won before
			root.saveData.put(24, 0f);
			root.chooseLevel(24);
			return null;
		});
		// Played for a while
		waitFor(() -> root.gameplayController.hasGameStarted, 10);
		frames(30);
		call(() -> {
			BoardController board = root.gameplayController.getBoard();
			for (int r = 0; r < board.getNumRows(); r++) {
				for (int c = 0; c < board.getNumColumns(); c++) {
					TileModel tile = board.getTile(new PosVector2(r, c));
					// Painting every tile with its correct colour completes the canvas.
					board.colorTileIfPossible(new PosVector2(r, c), tile.getCorrectColor());
				}
			}
			return null;
		});
		waitFor(() -> root.gameplayController.isLevelWon(), 5);
		assertFalse(root.gameplayController.isGameOver());
		waitFor(() -> root.screen == root.winScreen, 15);
		// The winning time is stored in saveData and is still there after LoadData re-reads
		// preferences; the "24" preference is then removed so later runs start unwon.
		assertEquals(root.gameplayController.getTime(), root.saveData.get(24), 0f);
		// and it is still there at the next start
		float time = root.saveData.get(24);
		assertTrue(time > 0);
		loadData();
		assertEquals(time, root.saveData.get(24), 0f);
		root.prefs.remove("24");
		// Menu, Quit, Next, Retry, Levels.
		click(buttons().get(2));
		assertSame(root.levelSelector, root.screen);
	}

	@Test
	public void aResetBoardIsBlankWithEveryCanvasTileEdged() throws Exception {
		call(() -> {
			root.chooseLevel(2);
			BoardController board = root.gameplayController.getBoard();
			int canvas = 0;
			for (int r = 0; r < board.getNumRows(); r++) {
				for (int c = 0; c < board.getNumColumns(); c++) {
					TileModel tile = board.getTile(new PosVector2(r, c));
					if (tile.isCanvas()) {
						canvas++;
						// Only canvas tiles are painted, and the tile sheet map ends up empty;
						// after reset it holds one entry for each canvas tile counted.
						board.colorTileIfPossible(new PosVector2(r, c), tile.getCorrectColor());
					}
				}
			}
			assertTrue(board.getTileSheetMap().isEmpty());
			board.reset();
			assertEquals(canvas, board.getTileSheetMap().size());
			return null;
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void withNoSpawnTypesLeftNoEnemyIsAddedTwice() throws Exception {
		// Level 9 with its placed stamp, and stamps alone to spawn
		call(() -> {
			root.chooseLevel(9);
			// The level entry is copied through JSON text, so the edits below do not change the
			// asset's own entry.
			JsonValue entry = new JsonReader().parse(root.assets.getEntry("9", JsonValue.class).toJson(JsonWriter.OutputType.json));
			entry.get("spawnTypes").remove("brush");
			// With "brush" removed from the spawn types and an interval of 0.1, spawns come
			// quickly and are limited to the types still listed.
			entry.get("spawnInterval").set(0.1, null);
			root.gameplayController.reset();
			root.gameplayController.importLevelFileWithTileset(entry, 9);
			return null;
		});
		waitFor(() -> root.gameplayController.hasGameStarted, 10);
		frames(300);
		Field field = GameplayController.class.getDeclaredField("enemies");
		field.setAccessible(true);
		// The enemy list is copied on the game thread; a HashSet of the same size means no enemy
		// appears twice.
		List<EntityModel> enemies = call(() -> new ArrayList<>((List<EntityModel>) field.get(root.gameplayController)));
		assertEquals(enemies.size(), new HashSet<>(enemies).size());
	}

	@Test
	public void aBucketPathsThroughHolesButNotWalls() throws Exception {
		call(() -> {
			root.chooseLevel(3);
			BoardController board = root.gameplayController.getBoard();
			Method neighbors = GameplayController.class.getDeclaredMethod("getValidNeighborTiles", Vector3.class, EntityModel.class);
			neighbors.setAccessible(true);
			for (int r = 0; r < board.getNumRows(); r++) {
				for (int c = 0; c < board.getNumColumns(); c++) {
					// Every cell of level 3 is tried as a start, and no neighbour that a bucket
					// may step to is a wall.
					for (Object tile : (List<?>) neighbors.invoke(root.gameplayController, new Vector3(r, c, 0), new BucketModel(new PosVector2()))) {
						Vector3 next = (Vector3) tile;
						assertFalse(board.getTile(new PosVector2(next.x, next.y)).isWall());
					}
				}
			}
			return null;
		});
	}

	@Test
	public void fallingIntoHolesLosesEveryHeartAndRetryPlaysTheLevelAgain() throws Exception {
		// Level 6 has a hole straight above the player's start, after two intro pages.
		call(() -> {
			root.chooseLevel(6);
			return null;
		});
		waitFor(() -> root.gameplayController.hasGameStarted, 10);
		// The first SPACE turns a page of the intro, and the second closes it.
		tap(Input.Keys.SPACE);
		assertTrue(root.showingLevelIntro);
		tap(Input.Keys.SPACE);
		assertFalse(root.showingLevelIntro);
		// Holding W walks the player up into the hole until the game is over; up to 40 s are
		// allowed.
		Harness.heldKeys.add(Input.Keys.W);
		waitFor(() -> root.gameplayController.isGameOver(), 40);
		assertFalse(root.gameplayController.isLevelWon());
		Harness.heldKeys.clear();
		waitFor(() -> root.screen == root.gameOver, 15);
		// Menu, Quit, Retry, Levels.
		List<Button> choices = buttons();
		assertEquals(4, choices.size());
		// Retry is index 2: it restarts level 6 with no screen shown and the game no longer over.
		click(choices.get(2));
		assertNull(root.screen);
		assertEquals(6, root.getCurrentLevelNumber());
		assertFalse(root.gameplayController.isGameOver());
	}

	@Test
	public void starsCountFromTheSavedTimeOfTheLevelAskedAbout() throws Exception {
		// Levels 6 to 24 give three stars under 90 s and two under 180 s.
		root.currentLevelNumber = 6;
		root.saveData.put(6, 45f);
		assertEquals(0, root.getStarNumbers(0f, 7));
		assertEquals(3, root.getStarNumbers(45f, 7));
		assertEquals(2, root.getStarNumbers(100f, 7));
		assertEquals(1, root.getStarNumbers(200f, 7));
		assertEquals(-1, root.getStarNumbers(-1f, 7));
		// Levels 1 to 5 have no times: a win counts three stars.
		assertEquals(3, root.getStarNumbers(1f, 3));
		assertEquals(0, root.getStarNumbers(0f, 3));
	}
}
