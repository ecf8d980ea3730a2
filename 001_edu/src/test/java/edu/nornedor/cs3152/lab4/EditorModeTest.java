/*
 * Drives the level editor end to end on the headless backend. Content is queued, loaded and
 * fetched; units and objects are placed by simulated clicks and key presses; the level is saved to
 * JSON and read back; and the loaded world is checked field by field. Input goes through
 * Headless's static key and button sets. Each simulated action spans several render calls, so the
 * editor sees a frame with the input held and a frame with it released.
 */
package edu.nornedor.cs3152.lab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;

import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorld;
import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;
import edu.nornedor.cs3152.lab4.dispossessed.UnitType;

import org.junit.After;
import org.junit.Test;

/** The editor as GDXRoot opens it, driven by the mouse and keys. */
public class EditorModeTest {
	/**
	 * The file saveLevel writes once the name is "editor_test", as the exists check after saving
	 * confirms; release deletes it after the test.
	 */
	private final FileHandle saved = new FileHandle("new_levels/editor_test.json");

	/**
	 * Headless keeps keys and buttons in static sets shared by every test class, so they are
	 * emptied here as well.
	 */
	@After
	public void release() {
		Headless.keys.clear();
		Headless.buttons.clear();
		saved.delete();
	}

	@Test
	public void placedUnitsAndObjectsSaveAndLoadBack() {
		Headless.start();
		AssetManager manager = new AssetManager();
		EditorMode editor = new EditorMode(new GameCanvas(), manager);
		// The order matters: preLoadContent queues the assets, finishLoading blocks until all are
		// loaded, and only then can loadContent fetch them.
		editor.preLoadContent(manager);
		manager.finishLoading();
		editor.loadContent(manager);
		// The listener only hides the screen, so the ESC at the end leaves the editor and its
		// world in place for the final check.
		editor.setScreenListener((screen, code) -> screen.hide());
		editor.init();
		editor.show();

		// A hunter and a truck, clicked in
		Headless.aim(10.5f, 5.5f);
		click(editor, Input.Buttons.LEFT);
		editor.setType(UnitType.TRUCK);
		Headless.aim(15.5f, 9.5f);
		click(editor, Input.Buttons.LEFT);
		// and one removed again by a right click
		Headless.aim(12.5f, 3.5f);
		click(editor, Input.Buttons.LEFT);
		// The right click at the same point removes the unit placed by the left click just before
		// it, so only the hunter and the truck are saved.
		click(editor, Input.Buttons.RIGHT);

		// A two by one wall with a chosen texture, and a door
		editor.setCursorSize(2, 1);
		editor.setWallTexture("dispossessed/textures/wall-front.png");
		// The wall is aimed at (6.2, 4.7) but is read back centred at (7, 4.5) with width 2, so
		// placement does not keep the raw mouse point.
		Headless.aim(6.2f, 4.7f);
		press(editor, Input.Keys.L);
		editor.setObjectType("Door");
		editor.setCursorSize(1, 2);
		Headless.aim(24.5f, 7.5f);
		press(editor, Input.Keys.L);
		editor.setBounds(30, 16);
		editor.d_world.setTargetKills(1);
		editor.setFilename("editor_test");
		editor.saveLevel();
		assertTrue(saved.exists());

		// init runs before loadLevel, so the walls, doors and units checked below come from the
		// file and not from the session just edited.
		editor.init();
		editor.loadLevel(saved.file().getAbsolutePath());
		DispossessedWorld level = editor.d_world;
		// A file that can't be read leaves the level being edited as it was
		assertThrows(RuntimeException.class, () -> editor.loadLevel(saved.file().getAbsolutePath() + ".missing"));
		assertSame(level, editor.d_world);
		assertEquals(1, level.getTargetKills());
		assertEquals(30, level.getDimensions().x, 0);
		// Three units: a ghost that was never clicked comes first, then the hunter and the truck
		// in the order they were placed.
		assertEquals(3, level.getUnits().size);
		assertEquals(UnitType.GHOST, level.getUnits().get(0).getType());
		UnitObject hunter = level.getUnits().get(1);
		assertEquals(UnitType.HUNTER, hunter.getType());
		assertEquals(10.5f, hunter.getX(), 0.001f);
		assertEquals(UnitType.TRUCK, level.getUnits().get(2).getType());
		assertEquals(15.5f, level.getUnits().get(2).getX(), 0.001f);
		assertEquals(1, level.getWalls().size());
		assertEquals(7, level.getWalls().get(0).getX(), 0.001f);
		assertEquals(4.5f, level.getWalls().get(0).getY(), 0.001f);
		assertEquals(2, level.getWalls().get(0).getWidth(), 0.001f);
		assertEquals("dispossessed/textures/wall-front.png", level.getWalls().get(0).getTexturePath());
		assertEquals(1, level.getDoors().size());
		assertEquals(2, level.getDoors().get(0).getHeight(), 0.001f);

		// K takes the door away again; ESC leaves the editor
		Headless.aim(24.5f, 8);
		press(editor, Input.Keys.K);
		assertTrue(editor.d_world.getDoors().isEmpty());
		// ESC is held for one frame and released on the next, as in press.
		Headless.keys.add(Input.Keys.ESCAPE);
		editor.render(1 / 60f);
		Headless.keys.clear();
		editor.render(1 / 60f);
		assertEquals(1, editor.d_world.getWalls().size());
		editor.unloadContent(manager);
	}

	/**
	 * The button is down for one render and up for the next, so a click is seen as a press
	 * followed by a release.
	 */
	private void click(EditorMode editor, int button) {
		Headless.buttons.add(button);
		editor.render(1 / 60f);
		Headless.buttons.clear();
		editor.render(1 / 60f);
	}

	/**
	 * The key is held for two renders and then released for one.
	 */
	private void press(EditorMode editor, int key) {
		Headless.keys.add(key);
		editor.render(1 / 60f);
		editor.render(1 / 60f);
		Headless.keys.clear();
		editor.render(1 / 60f);
	}
}
