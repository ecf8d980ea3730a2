/*
 * Opens each menu screen on one shared GameCanvas, clicks its buttons through touchDown and
 * touchUp at the buttons' coordinates, and records the exit codes each screen sends to its
 * ScreenListener, in order. SettingsMode writes a local settings.cfg, which is deleted after every
 * test so one test's settings do not reach the next.
 */
package edu.nornedor.cs3152.lab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;

import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorldController;
import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu screens as GDXRoot shows them, clicked through their input. */
public class ModesTest {
	/**
	 * Built once, after Headless.start has installed the fake GL that the canvas draws with.
	 */
	private static GameCanvas canvas;
	private final List<Integer> exits = new ArrayList<>();

	@BeforeClass
	public static void start() {
		Headless.start();
		canvas = new GameCanvas();
	}

	@After
	public void forgetSettings() {
		Gdx.files.local("settings.cfg").delete();
	}

	/**
	 * One render after show, so each screen has drawn a frame before the first click.
	 */
	private void show(ButtonMode mode) {
		mode.setScreenListener((screen, code) -> exits.add(code));
		mode.show();
		mode.render(1 / 60f);
	}

	private void click(ButtonMode mode, int index) {
		ButtonMode.Button button = mode.buttons.get(index);
		// Touch y counts down from the top, so the button's y is flipped against the canvas
		// height. On a 720 pixel canvas, a button at y 200 is touched at 520.
		int y = (int) (canvas.getHeight() - button.y);
		mode.touchDown((int) button.x, y, 0, Input.Buttons.LEFT);
		mode.touchUp((int) button.x, y, 0, Input.Buttons.LEFT);
		// The render after the release is where the screen acts on the click and reports its exit.
		mode.render(1 / 60f);
	}

	@Test
	public void theMenuLoadsTheQueuedAssetsThenOffersItsSixChoices() {
		AssetManager manager = Headless.manager();
		DispossessedWorldController controller = new DispossessedWorldController();
		controller.preLoadContent(manager);
		MenuMode menu = new MenuMode(canvas, manager, 1);
		show(menu);
		// A click while the queued assets are still loading produces no exit code.
		click(menu, 0);
		assertTrue(exits.isEmpty());
		// update loads a step at a time and returns true once everything is loaded; the menu is
		// rendered between steps.
		while (!manager.update()) {
			menu.render(1 / 60f);
		}
		for (int i = 0; i < 6; i++) {
			click(menu, i);
		}
		// The six buttons, clicked in order, give these codes in this order.
		assertEquals(List.of(1, 2, 3, 5, 6, 4), exits);
		menu.dispose();
		controller.unloadContent(manager);
	}

	@Test
	public void levelSelectGivesTheLevelIndexOrBack() {
		LevelSelectMode select = new LevelSelectMode(canvas, new AssetManager(), 1);
		show(select);
		// Eighteen buttons: buttons 0 and 16 return their own index, while button 17 and ESC both
		// return -1.
		assertEquals(18, select.buttons.size);
		click(select, 0);
		click(select, 16);
		click(select, 17);
		select.keyDown(Input.Keys.ESCAPE);
		select.render(1 / 60f);
		assertEquals(List.of(0, 16, -1, -1), exits);
	}

	@Test
	public void settingsApplyAtOnceAndAreSavedForTheNextStart() {
		AudioController audio = new AudioController();
		SettingsMode mode = new SettingsMode(canvas, new AssetManager(), audio, new DispossessedWorldController());
		mode.setSource(2);
		show(mode);
		click(mode, 0);
		assertFalse(audio.getMusicOn());
		click(mode, 2);
		assertTrue(UnitObject.isHardMode());
		// Four booleans joined by ';'. The second click on button 2 and a click on button 1 bring
		// all four back to false.
		assertEquals("false;true;true;false", Gdx.files.local("settings.cfg").readString());
		click(mode, 2);
		click(mode, 1);
		assertEquals("false;false;false;false", Gdx.files.local("settings.cfg").readString());
		assertTrue(exits.isEmpty());
		click(mode, 4);
		assertEquals(List.of(0), exits);
		// The code passed to setSource is kept after the exit, which itself reports 0.
		assertEquals(2, mode.getSource());
	}

	@Test
	public void pauseResumesRestartsOpensSettingsAndExits() {
		PauseMode pause = new PauseMode(canvas, new AssetManager(), 1);
		pause.setDrawBG(true);
		show(pause);
		for (int i = 0; i < 4; i++) {
			click(pause, i);
		}
		pause.keyDown(Input.Keys.ESCAPE);
		pause.render(1 / 60f);
		// The four buttons give 1, 2, 4 and 3, and ESC gives 1 again.
		assertEquals(List.of(1, 2, 4, 3, 1), exits);
	}

	@Test
	public void creditsGoBack() {
		CreditsMode credits = new CreditsMode(canvas, new AssetManager(), 1);
		show(credits);
		click(credits, 0);
		assertEquals(List.of(-1), exits);
	}
}
