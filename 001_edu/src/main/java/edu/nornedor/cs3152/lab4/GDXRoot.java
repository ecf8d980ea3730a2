package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;

import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorldController;
import edu.nornedor.cs3152.lab4.dispossessed.ParameterAdjuster;
import edu.nornedor.cs3152.lab4.utils.ScreenListener;

/**
 * Root class for a LibGDX.  
 * 
 */
public class GDXRoot extends Game implements ScreenListener {
	/** AssetManager to load game assets (textures, sounds, etc.) */
	private AssetManager manager;
	/** Drawing context to display graphics  */
	private GameCanvas canvas;
	/** Player mode for the asset loading screen (CONTROLLER CLASS) */
	private LoadingMode loading;
	/** Player mode for level select (CONTROLLER CLASS)*/
	private LevelSelectMode levelSelect;
	/** Player mode for the main menu (CONTROLLER CLASS)*/
	private MenuMode menu;
	/** Player mode for the pause screen (CONTROLLER CLASS)*/
	private PauseMode pause;
	/** Player mode for the level editor (CONTROLLER CLASS)*/
	private EditorMode editor;
	/** Player mode for the settings (CONTROLLER CLASS)*/
	private SettingsMode settings;
	/** Player mode for the lose screen (CONTROLLER CLASS)*/
	private LoseMode lose;
	/** Player mode for the win screen (CONTROLLER CLASS)*/
	private WinMode win;
	/** Player mode for the credits (CONTROLLER CLASS)*/
	private CreditsMode credits;
	
	//gameplay info
	/** Audio Controller instance which deals with playing and loading music/sfx.*/
	private AudioController audio;
	/** Player mode for the character game (CONTROLLER CLASS) */
	private DispossessedWorldController controller;
	
	/** Adjuster */
	private ParameterAdjuster adjuster;
	/** Ed Adjuster */
	private EditorAdjuster edAdjuster;
	
	
	/** Current level to load */
	private int levelCode = 0;
	/** The levels. */
	 private static final String[] LEVELS = new String[] {
		"00_basic_tutorial",
		"01_easy_courtyard",
		"02_easy_lab",
		"03_easy_merry-go-round",
		"04_medium_cemetery",
		"05_vehicle_tutorial",
		"16_easy_mini_road",
		"06_medium_lab",
		"10_choke_points",
		"07_robot_tutorial",
		"13_two_parter",
		"09_courtyard",
		"12_yard_and_hallways",
		"08_medium_gorge",
		"11_big_level",
		"15_hard_road",
		"14_hard_farm",
	};
	
	/**
	 * Creates a new game from the configuration settings.
	 *
	 * This method configures the asset manager, but does not load any assets
	 * or assign any screen.
	 */
	public GDXRoot() {
		// Configuring the manager in the constructor means the FreeType loaders are registered
		// before create() queues any font.
		super();
		
		// Compose the asset manager
		manager = new AssetManager();
		FileHandleResolver resolver = new InternalFileHandleResolver();
		// FreetypeFontLoader loads a FreeTypeFontGenerator as a dependency through this same
		// manager, so this loader must be registered for the next one to work.
		manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
		// The ".ttf" suffix limits this loader to TrueType files; BitmapFont assets with other
		// extensions keep the default loader.
		manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
	}
	
	/**
	 * Called when the Application is first created.
	 *
	 * This method creates the main menu, preloads content for the game, editor
	 * and audio, and applies the saved settings.
	 */
	public void create() {
		canvas  = new GameCanvas();
		menu    = new MenuMode(canvas,manager,1);
		canvas.setBlendState(GameCanvas.BlendState.NO_PREMULT);
		controller = new DispossessedWorldController();
		controller.preLoadContent(manager);
		editor = new EditorMode(canvas, manager);
		editor.preLoadContent(manager);

		audio = new AudioController();
		audio.preLoadContent(manager);
		
		// This must run after audio, controller and canvas are constructed, since it writes
		// settings into all three.
		loadSettings();
		
		menu.setScreenListener(this);
		setScreen(menu);
		
		adjuster = new ParameterAdjuster(controller);
		adjuster.setVisible(true);
		edAdjuster = new EditorAdjuster(editor);
	}
	
	/** Applies music, sound, hard mode and fullscreen settings from settings.cfg, if present */
	private void loadSettings() {
		FileHandle f = Gdx.files.local("settings.cfg");
		if(f.exists()) {
			// The file holds music;sound;hardMode;fullscreen, e.g. "true;false;false;true".
			// Boolean.valueOf gives true only for "true" in any case, and fewer than four fields
			// throws here.
			String[] s = f.readString().split(";");
			audio.setMusicOn(Boolean.valueOf(s[0]));
			audio.setSoundOn(Boolean.valueOf(s[1]));
			controller.setHardMode(Boolean.valueOf(s[2]));
			// The window keeps the canvas size; only the fullscreen flag comes from the file.
			if (Boolean.valueOf(s[3])) Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
			else Gdx.graphics.setWindowedMode(canvas.getWidth(),canvas.getHeight());
		}
	}
	
	/**
	 * Called when the Application is destroyed. 
	 *
	 * This is preceded by a call to pause(), which will handle "shutdown" behavior
	 */
	public void dispose() {
		// Call dispose on our children
		setScreen(null);
		// The screen was detached just above, so super.dispose() has no screen left to hide.
		// Content is unloaded before manager.clear() and manager.dispose().
		editor.unloadContent(manager);
		controller.unloadContent(manager);
		controller.dispose();
		audio.unloadContent(manager);
		
		canvas.dispose();
		canvas = null;
		
		// Unload all of the resources
		manager.clear();
		manager.dispose();
		super.dispose();
	}
	
	/**
	 * Called when the Application is resized. 
	 *
	 * This can happen at any point during a non-paused state but will never happen 
	 * before a call to create().
	 *
	 * @param width  The new width in pixels
	 * @param height The new height in pixels
	 */
	public void resize(int width, int height) {
		// The canvas is resized first so the active screen sees the new size when super.resize
		// forwards the call.
		canvas.resize();
		super.resize(width,height);
	}

	/**
	 * The given screen has made a request to exit its player mode.
	 *
	 * The value exitCode can be used to implement menu options.
	 *
	 * @param screen   The screen requesting to exit
	 * @param exitCode The state of the screen upon exit
	 */
	public void exitScreen(Screen screen, int exitCode) {
		// Screens are matched by identity. Each mode field is nulled after its screen is disposed,
		// so it cannot match again.
		if(screen == menu) {
			if(exitCode==1) {
				controller.loadContent(manager);
				audio.loadContent(manager);
				controller.setScreenListener(this);
				controller.setCanvas(canvas);
				controller.setAudio(audio);
				audio.changeMusic("dispossessed/music/music2.mp3");
				// Starting from the menu always begins at LEVELS index 0.
				levelCode = 0;
				loadLevel();
				setScreen(controller);
				// The menu is disposed only after setScreen has switched away from it.
				menu.dispose();	
				menu=null;
			} else if(exitCode == 2) {//launch level select
				levelSelect=new LevelSelectMode(canvas, manager, 1);
				levelSelect.setScreenListener(this);
				setScreen(levelSelect);
				menu.dispose();
				menu=null;
			} else if(exitCode == 5) { //launch settings
				settings=new SettingsMode(canvas,manager, audio, controller);
				settings.setScreenListener(this);
				settings.setSource(1);
				setScreen(settings);
				menu.dispose();
				menu=null;
			} else if(exitCode == 4) { //quit
				Gdx.app.exit();
			} else if(exitCode == 3) { // Launch Editor
				editor.loadContent(manager);
				editor.setScreenListener(this);
				setScreen(editor);
				editor.init();
				editor.setAdjuster(edAdjuster);
				edAdjuster.setVisible(true);
				menu.dispose();
				menu = null;
			} else if(exitCode == 6) { // Launch Credits
				credits=new CreditsMode(canvas, manager, 1);
				credits.setScreenListener(this);
				setScreen(credits);
				menu.dispose();
				menu=null;
			} else { // We quit the application.  This saves us if we screw up
				Gdx.app.exit();
			}
		} else if(screen == credits && exitCode==-1) { // exit back to menu from credits
			menu=new MenuMode(canvas,manager,1);
			menu.setScreenListener(this);
			setScreen(menu);
			credits.dispose();
			credits=null;
		} else if(screen == levelSelect) {
			// Level code: exit back to menu, or load level
			levelCode = exitCode;
			
			if(levelCode == -1){ // exit back to menu from level select
				menu=new MenuMode(canvas,manager,1);
				menu.setScreenListener(this);
				setScreen(menu);
			} else {
				controller.loadContent(manager);
				audio.loadContent(manager);
				controller.setScreenListener(this);
				controller.setCanvas(canvas);
				controller.setAudio(audio);
				audio.changeMusic("dispossessed/music/music2.mp3");
				loadLevel();
				setScreen(controller);
			}
			levelSelect.dispose();
			levelSelect = null;
		} else if(screen==loading && levelCode >= 0) {
			// Nothing to do
		} else if(screen==loading && levelCode == -1) { // Load level editor from loading screen
			// Editor mode
			editor.loadContent(manager);
			editor.setScreenListener(this);
			setScreen(editor);
			editor.init();
			editor.setAdjuster(edAdjuster);
			edAdjuster.setVisible(true);
			loading.dispose();
			loading = null;		
		} else if(screen == editor) {
			// Exiting the editor returns to the menu
			menu = new MenuMode(canvas, manager, 1);
			menu.setScreenListener(this);
			setScreen(menu);
		} else if (screen == pause && exitCode == 1) {// resume
			controller.setScreenListener(this);
			controller.setCanvas(canvas);
			setScreen(controller);
			pause.dispose();
			pause = null;
		} else if (screen == pause && exitCode == 2) {// restart
			controller.setScreenListener(this);
			controller.setCanvas(canvas);
			// Restart resets the controller before showing it again.
			controller.reset();
			setScreen(controller);
			pause.dispose();
			pause = null;
		} else if (screen == pause && exitCode == 3) {// exit
			menu = new MenuMode(canvas, manager, 1);
			menu.setScreenListener(this);
			audio.changeMusic("dispossessed/music/menuMusic.mp3");
			setScreen(menu);			
			pause.dispose();
			pause = null;
		} else if (screen == pause && exitCode == 4) {// settings
			settings=new SettingsMode(canvas,manager, audio, controller);
			settings.setScreenListener(this);
			settings.setSource(2);
			setScreen(settings);	
			pause.dispose();
			pause = null;
		} else if (screen == lose && exitCode == 1) {// retry
			controller.reset();
			controller.setScreenListener(this);
			controller.setCanvas(canvas);
			setScreen(controller);
			lose.dispose();
			lose = null;
		} else if (screen == lose && exitCode == 2) {// exit 
			menu = new MenuMode(canvas, manager, 1);
			menu.setScreenListener(this);
			audio.changeMusic("dispossessed/music/menuMusic.mp3");
			setScreen(menu);			
			lose.dispose();
			lose = null;
		} else if (screen == win && exitCode == 1) {// next
			// This advances the LEVELS index. Past the last entry, loadLevel only prints an error
			// and loads nothing.
			levelCode++;
			loadLevel();
			setScreen(controller);
			win.dispose();
			win = null;
		} else if (screen == win && exitCode == 2) {// retry
			controller.reset();
			controller.setScreenListener(this);
			controller.setCanvas(canvas);
			setScreen(controller);
			win.dispose();
			win = null;
		} else if (screen == win && exitCode == 3) {// exit 
			menu = new MenuMode(canvas, manager, 1);
			menu.setScreenListener(this);
			audio.changeMusic("dispossessed/music/menuMusic.mp3");
			setScreen(menu);			
			win.dispose();
			win = null;
		} else if (screen == settings) {
			// The source records where settings was opened: 1 for the menu, 2 for pause. Returning
			// to pause redraws its background.
			if (settings.getSource() == 1) {
				menu = new MenuMode(canvas, manager, 1);
				menu.setScreenListener(this);
				setScreen(menu);			
				settings.dispose();
				settings = null;
			} else if (settings.getSource() == 2) {
				pause = new PauseMode(canvas, manager, 1);
				pause.setScreenListener(this);
				pause.setDrawBG(true);
				setScreen(pause);			
				settings.dispose();
				settings = null;
			}
		}
		else{
			// This branch covers the gameplay controller. 1 is next level, -2 pause, -1 lose, -3
			// win and 0 quit. Any other code does nothing.
			if(exitCode == 1) {
				levelCode++;
				loadLevel();
			} else if (exitCode == -2) {
				pause = new PauseMode(canvas,manager, 1);
				pause.setScreenListener(this);
				setScreen(pause);		
			} else if (exitCode == -1){
				lose = new LoseMode(canvas);
				lose.setScreenListener(this);
				setScreen(lose);				
			} else if (exitCode == -3){
				win = new WinMode(canvas);
				win.setScreenListener(this);
				setScreen(win);				
			} else if(exitCode == 0 ) {
				// We quit the application.  This saves us if we screw up
				Gdx.app.exit();
			}
		}
	}
	/**
	 * Loads the level for the current level code, or reports an invalid code.
	 */
	public void loadLevel(){
		// The log numbers levels from 1, so index 0 prints "Loading level 1".
		if(levelCode >= 0 && levelCode < LEVELS.length){
			System.out.println("Loading level " + (levelCode+1) + ": " + LEVELS[levelCode]);
			controller.loadLevel(LEVELS[levelCode]);
		} else {
			System.err.println("Invalid level code: " + levelCode + "out of " + LEVELS.length);
		}
	}

}
