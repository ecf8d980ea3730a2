/*
 * Builds every controller and menu screen, loads saved settings and level results, then drives
 * each frame through draw(). When screen is non-null a menu screen renders; when it is null the
 * current level plays, first showing any intro pages, then running the lose or win flash and
 * queueing a fade to the matching screen. The settings screen records the screen it interrupted in
 * previousScreen so unPause can return there, and nextScreen holds a transition target until the
 * fade reports it has finished. saveData, mirrored into Preferences, keeps one value per level
 * number that getStarNumbers turns into stars.
 */
package edu.nornedor.cs3152.monsterpiece.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cs3152.monsterpiece.view.GameOver;
import edu.nornedor.cs3152.monsterpiece.view.GameView;
import edu.nornedor.cs3152.monsterpiece.view.LevelSelector;
import edu.nornedor.cs3152.monsterpiece.view.MainMenu;
import edu.nornedor.cs3152.monsterpiece.view.Settings;
import edu.nornedor.cs3152.monsterpiece.view.WinScreen;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.HashMap;
import java.util.Map;

public class RootController {

	public GameplayController gameplayController;

	public AudioController audioController;
	public GameView graphicsPipeline;

	SpriteBatch spriteBatch;

	/**
	 * A null screen means a level is being played rather than a menu shown; draw branches on this.
	 */
	Screen screen;
	public Viewport viewport;
	
	public Screen mainMenu;
	public Screen levelSelector;
	public Screen settings;
	public Screen gameOver;
	public Screen winScreen;
	
	InputController input;
	CollisionController collisionController;
	JsonValue constants;
	JsonValue currentLevel;
	/**
	 * Per-level value: 0 means never won, 1.0 marks a win on levels below 6, and later levels keep
	 * their lowest winning time.
	 */
	public HashMap<Integer, Float> saveData;

	public int levelPage;
	public int totalLevels;
	public int currentLevelNumber;
	public int getCurrentLevelNumber() {
		return currentLevelNumber;
	}
	AssetDirectory assets;
	public Preferences prefs;
	public boolean gameOngoing;
	/**
	 * Stores the raw 0-100 master value and scales the stored music and SFX values by it. For
	 * example, master 65 and music 65 give 0.65 * 0.65 = 0.4225 to the audio controller, while the
	 * slider receives the unscaled 0.65.
	 */
	public void setVolume(float value) {
		prefs.putFloat("master_volume", value);
		float masterNorm = value / 100f;
		float musicNorm = prefs.getFloat("music_volume") / 100f;
		float sfxNorm   = prefs.getFloat("sfx_volume") / 100f;

		audioController.setMusicVolume(musicNorm * masterNorm);
		gameplayController.setSFXVolume(sfxNorm * masterNorm);

		graphicsPipeline.syncMusicSliderToVolume(musicNorm);
		graphicsPipeline.syncSFXSliderToVolume(sfxNorm);
	}
	/**
	 * Applies the music value alone, without multiplying by the master volume.
	 */
	public void setMusicVolume(float value) {
		prefs.putFloat("music_volume", value);
		float normalized = value / 100f;
		audioController.setMusicVolume(normalized);

	}
	public void setSFXVolume(float value)   {
		prefs.putFloat("sfx_volume", value);
		float normalized = value / 100f;
		gameplayController.setSFXVolume(normalized);

	}

	
	boolean showingLevelIntro = false;
	private int introPage = 1;
	private HashMap<Integer, BoardController> levelBoards;

	/**
	 * Intro page counts per level; draw falls back to 1 page for a level not listed, and the keys
	 * match the intro cases in chooseLevel.
	 */
	private static final Map<Integer, Integer> INTRO_PAGE_COUNT = new HashMap<Integer, Integer>();
	static {
		INTRO_PAGE_COUNT.put(1, 3);
		INTRO_PAGE_COUNT.put(2, 2);
		INTRO_PAGE_COUNT.put(3, 1);
		INTRO_PAGE_COUNT.put(4, 2);
		INTRO_PAGE_COUNT.put(5, 3);
		INTRO_PAGE_COUNT.put(6, 2);
		INTRO_PAGE_COUNT.put(7, 2);
		INTRO_PAGE_COUNT.put(13, 3);
	}

	/**
	 * While nextScreen is non-null a transition is queued and no other can be queued.
	 */
	private Screen previousScreen;
	private Screen nextScreen;
	
	/**
	 * Creates a new RootController object.
	 * 
	 * @param assets	Asset Directory
	 * @param port		Viewport of the Camera
	 * @param batch		Sprite Batch
	 */
	public RootController(AssetDirectory assets, Viewport port, SpriteBatch batch) {
		this.assets = assets;
		input = new InputController();

		viewport = port;
		// The view is created before GameplayController, which receives it, and before LoadData,
		// whose volume setters call into it.
		graphicsPipeline = new GameView(viewport);
		graphicsPipeline.loadAssets(assets);

		constants = assets.getEntry("constants", JsonValue.class);
		collisionController = new CollisionController(constants);
		
		gameplayController = new GameplayController(assets, input, graphicsPipeline, collisionController);
		audioController = new AudioController();

		currentLevel = assets.getEntry("1", JsonValue.class);

		// Set before LoadData, which loops over levels 1 through totalLevels.
		totalLevels = 24;
		levelPage = 1;

		prefs = Gdx.app.getPreferences("MyGameStorage");
		LoadData();
		

		spriteBatch = batch;
		mainMenu = new MainMenu(this, spriteBatch);
		levelSelector = new LevelSelector(this, spriteBatch, 1);
		settings = new Settings(assets, this, spriteBatch, 0);
		gameOver = new GameOver(this, spriteBatch);
		winScreen = new WinScreen(this, spriteBatch);
		
		setScreen(mainMenu);
		
		currentLevelNumber = 1;
		// Level 1 is loaded behind the main menu, so gameplayController always holds a level.
		gameplayController.importLevelFileWithTileset(currentLevel, currentLevelNumber);
		audioController.playMusic(0);
		gameOngoing = false;

		// Filled lazily by drawLevelSelector.
		levelBoards = new HashMap<Integer, BoardController>();
	}
	
	public void setScreen(Screen currentScreen) {
		if (screen != null) {
			screen.hide();
		}
		if (currentScreen == mainMenu || currentScreen == levelSelector)
			gameOngoing = false;
		// Re-entering settings from settings keeps the earlier previousScreen, so unPause never
		// returns to settings itself; any other screen clears it.
		if (currentScreen == settings) //pausing preserves prev screen
		{
			if(screen != settings)
				previousScreen = screen;
		}
		else
		{
			previousScreen = null;
		}
		
		screen = currentScreen;
		if (screen != null) {
			screen.show();
		}
	}
	
	/**
	 * Only the first request is kept; later calls are ignored until draw clears nextScreen when
	 * the fade finishes.
	 */
	private void queueScreenTransition(Screen nextScreen) {
		if (this.nextScreen == null) {
			graphicsPipeline.queueTransition();
			this.nextScreen = nextScreen;
		}
	}

    public void draw() {
    	// Polled once per frame before any didPress check below, since those flags last only until
    	// the next sync.
    	input.sync();
    	float x = input.getMouseX();
		float y = input.getMouseY();

		// if you're in a menu screen
    	if(screen != null) {
			// The pause key toggles: it opens settings from any menu and leaves settings when
			// pressed there.
			if (screen == settings) {
				if (input.didPressPause()) {
					unPause();
					return;
				}
			} else if (input.didPressPause()) {
				setScreen(settings);
				return;
			}

			screen.render(Gdx.graphics.getDeltaTime());
			return;
		}

    	// if you're in the middle of the intro
		if (gameplayController.hasGameStarted && showingLevelIntro) {

			if (input.didPressAnyKey()) {

				// Levels with no entry get one page, so a single key press ends their intro.
				int maxPages = INTRO_PAGE_COUNT.getOrDefault(currentLevelNumber, 1);

				if (introPage < maxPages) {
					introPage++;
				} else {
					showingLevelIntro = false; // full exit
					introPage = 1; // reset for next entry into level
					// Clears any whack charge begun by the same click or key that dismissed the
					// intro.
					input.reset();
				}
			}
			spriteBatch.begin();
			gameplayController.draw(spriteBatch);

			// Overlay handled in this screen
			graphicsPipeline.drawLevelIntroOverlay(getCurrentLevelNumber(), introPage, spriteBatch);
			spriteBatch.end();
			return;
		}

		// If your game is running
		if (input.didPressPause() && !gameplayController.isLevelWon() && !gameplayController.isGameOver() ) {
			gameplayController.pauseGame();
			setScreen(settings);
			return;
		}

		if (gameplayController.isGameOver()) {
			gameOngoing = false;
			// The flash starts only once: the flag must be off, the timer zero and no transition
			// queued. Later frames tick it while the flag stays set; after that the transition is
			// queued and the timer and flag are cleared, and execution falls through to the live
			// frame below, which renders the fade.
			if (!graphicsPipeline.getGameOverFlash() && graphicsPipeline.getLossFlashTimer() == 0f && nextScreen == null) {
				graphicsPipeline.setGameOverFlash(true);
				graphicsPipeline.setLossFlashTimer(2f);

			}
			if (graphicsPipeline.getGameOverFlash()) {
				graphicsPipeline.tickLossFlash();

				gameplayController.update();
				spriteBatch.begin();
				gameplayController.draw(spriteBatch);
				spriteBatch.end();

				return;
			}

			queueScreenTransition(gameOver);
			graphicsPipeline.setLossFlashTimer(0f);
			graphicsPipeline.setGameOverFlash(false);
		}

		if (gameplayController.isLevelWon()) {
			gameOngoing = false;
			if (!graphicsPipeline.getLevelWonFlash() && graphicsPipeline.getWonFlashTimer() == 0f && nextScreen == null) {
				graphicsPipeline.setLevelWonFlash(true);
				graphicsPipeline.setWonFlashTimer(graphicsPipeline.getWonFlashDuration());

				float time = gameplayController.getTime();
				// Levels below 6 only record completion as 1.0; later levels keep the lower time,
				// treating 0 as none yet. For example, a saved 42.0 and a new 38.5 store 38.5,
				// while a new 45.0 leaves 42.0.
				if (currentLevelNumber < 6)
					saveData.put(currentLevelNumber, 1.0f);
				else if (saveData.get(currentLevelNumber) == 0.0f || saveData.get(currentLevelNumber) > time)      //only accept less
					saveData.put(currentLevelNumber, time);
				// Kept in the preferences under the level's number, for the next start
				prefs.putFloat(Integer.toString(currentLevelNumber), saveData.get(currentLevelNumber));
			}
			// Same pattern as the loss flash, using the view's won-flash duration instead of 2
			// seconds.
			if (graphicsPipeline.getLevelWonFlash()) {
				graphicsPipeline.tickWonFlash();

				gameplayController.update();
				spriteBatch.begin();
				gameplayController.draw(spriteBatch);
				spriteBatch.end();

				return;
			}

			queueScreenTransition(winScreen);
			graphicsPipeline.setLevelWonFlash(false);
			graphicsPipeline.setWonFlashTimer(0f);
		}

		// only hit this line of code if a live play session is ongoing
        gameplayController.update();
		
        spriteBatch.begin();
		gameplayController.draw(spriteBatch);
        spriteBatch.end();
        
        // Effects and the transition overlay are drawn after the board so they appear on top of
        // it.
        graphicsPipeline.updateVFX();
        graphicsPipeline.renderVFX(spriteBatch);
        graphicsPipeline.updateTransition(spriteBatch, gameplayController);
        boolean didFinishTransition = graphicsPipeline.renderTransition(spriteBatch);

		// Once the fade completes, the queued screen (game over or win) replaces gameplay and the
		// queue is cleared.
		if (didFinishTransition) {
			setScreen(nextScreen);
			nextScreen = null;
		}
    }
    
    /**
     * Choose a level to load
     * @param num level number
     */
    public void chooseLevel(int num) {
    	// Sets screen to null directly rather than through setScreen, which leaves previousScreen
    	// and gameOngoing as set here.
    	gameOngoing = true;
    	if (screen != null) {
    		screen.hide();
    	}
    	screen = null;
		currentLevelNumber = num;
		currentLevel = assets.getEntry(Integer.toString(num), JsonValue.class);
		// The old level is reset before the new file is imported into the same controller.
		gameplayController.reset();
		gameplayController.importLevelFileWithTileset(currentLevel, num);

        introPage = 1;
        // These cases match the keys of INTRO_PAGE_COUNT.
        switch (num) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 13:
                showingLevelIntro = true;
				introPage = 1;
                break;
            default:
                showingLevelIntro = false;
		}
    }
    
    /**
     * Draw the pixel canvases of each level
     * @param firstLevel the number of the top left level
     */
    public void drawLevelSelector(int firstLevel) {
    	
    	spriteBatch.begin();

    	// Builds untextured boards for the six levels starting at firstLevel and caches them, so
    	// each level file is turned into a board only once.
    	for (int i = firstLevel; i != firstLevel + 6; i++) {
    		if (!levelBoards.containsKey(i)) {
    			JsonValue lvl = assets.getEntry(String.valueOf(i), JsonValue.class);
    			BoardController bd = gameplayController.createUntextured(lvl);
    			levelBoards.put(i, bd);
    		}
    	}
    	// Two rows of three previews, each fitted into a 224 by 155 area at fixed positions; index
    	// offsets 0 to 5 run left to right, top row first.
    	graphicsPipeline.renderCanvasFitted(spriteBatch, levelBoards.get(firstLevel), 92, 460, 224, 155, true);
    	graphicsPipeline.renderCanvasFitted(spriteBatch, levelBoards.get(firstLevel + 1), 393, 460, 224, 155, true);
    	graphicsPipeline.renderCanvasFitted(spriteBatch, levelBoards.get(firstLevel + 2), 696, 460, 224, 155, true);
    	graphicsPipeline.renderCanvasFitted(spriteBatch, levelBoards.get(firstLevel + 3), 92, 150, 224, 155, true);
    	graphicsPipeline.renderCanvasFitted(spriteBatch, levelBoards.get(firstLevel + 4), 393, 150, 224, 155, true);
    	graphicsPipeline.renderCanvasFitted(spriteBatch, levelBoards.get(firstLevel + 5), 696, 150, 224, 155, true);
    	
    	spriteBatch.end();
    }
    
	/**
	 * Return the number of stars each level is worth
	 * @param time the level won time
	 * @param levelNum the level number
	 * @return number of stars, or -1 for a negative time
	 */
    public int getStarNumbers(float time, int levelNum) {
    	// An empty stars array marks a completion-only level, where a saved 1.0 gives 3 stars.
    	// Otherwise a time of 0 means unplayed. For example, with stars [60, 40], a time of 35
    	// gives 3 and 50 gives 2.
    	float [] thresholds = assets.getEntry(Integer.toString(levelNum), JsonValue.class).get("stars").asFloatArray();
    	// A non-empty array needs at least two entries: index 1 is the 3-star bound and index 0
    	// the 2-star bound.
    	if (thresholds.length == 0) {
    		if (time == 1.0f) {
    			return 3;
			}
    		return 0;
		}
    	// Zero is checked before the negative case, so an unplayed level gives 0 and never -1.
    	if (time == 0.0f) return 0;
        else if (time < 0.0f)  return -1;
        else if (time < thresholds[1])  return 3;
        else if (time < thresholds[0])  return 2;
        else return 1;
    }

    /**
     * For levels below 6 this is the 1.0 completion marker rather than a time.
     */
    public float getBestTime() {
    	return saveData.get(currentLevelNumber);
	}
    
	/**
	 * Destroy all the resources loaded by the rootController
	 */
	public void quitGame() {
		// Screens and audio are disposed before the application is asked to exit.
		mainMenu.dispose();
		settings.dispose();
		levelSelector.dispose();
		gameOver.dispose();
		winScreen.dispose();
		audioController.dispose();
		Gdx.app.exit();
	}
    
    /**
     * Unpause by returning to the screen shown before the settings screen
     */
	public void unPause() {
		// When play was paused, previousScreen is null, so this restores screen to null and
		// gameplay resumes in draw.
		setScreen(previousScreen);
	}
	
	/**
	 * The first run writes defaults under an "initialized" flag; later runs restore volumes,
	 * controls and per-level results from Preferences.
	 */
	private void LoadData() {
		saveData = new HashMap<Integer, Float>();

		if(!prefs.contains("initialized")) {
			prefs.putBoolean("initialized", true);

			prefs.putFloat("master_volume", 1.0f);
			prefs.putFloat("music_volume",  1.0f);
			prefs.putFloat("sfx_volume",    1.0f);
			prefs.putBoolean("wasd", true);
			prefs.putBoolean("click", false);

			for (int i = 1; i <= totalLevels; i++) {
				saveData.put(i, 0.0f);
			}
			// setVolume runs while music and SFX are still stored as 1.0, so it applies only 0.01
			// * 0.65; the two setters after it leave the audio at 0.65.
			setVolume(65f);
			setMusicVolume(65f);
			setSFXVolume(65f);


			// These functions already store the prefs
		} else {
			setVolume(prefs.getFloat("master_volume"));
			setMusicVolume(prefs.getFloat("music_volume"));
			setSFXVolume(prefs.getFloat("sfx_volume"));

			GameSettings.is_WASD = prefs.getBoolean("wasd");
			GameSettings.is_RightClick = prefs.getBoolean("click");

			// Each key falls back to the current GameSettings value when nothing was saved.
			GameSettings.dashKey = prefs.getInteger("dash", GameSettings.dashKey);
			GameSettings.pauseKey = prefs.getInteger("pause", GameSettings.pauseKey);
			GameSettings.toggleColorKey = prefs.getInteger("color", GameSettings.toggleColorKey);
			
			for (int i = 1; i <= totalLevels; i++) {
				// A level with no saved entry reads as 0, meaning not yet won.
				saveData.put(i, prefs.getFloat(Integer.toString(i), 0.0f));
			}
		}
		// Writes the defaults or the volumes the setters stored above to storage.
		prefs.flush();
	}
}
