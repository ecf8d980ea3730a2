package edu.nornedor.cs3152.monsterpiece.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import edu.nornedor.cs3152.monsterpiece.controller.RootController;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Main menu screen, consisting of 2 menu buttons and a play button
 * 
 * Primarily, this class is responsible for handling the root controller's
 * main menu screen, and defining the visuals that should appear when the game
 * is not running, but has not been shut off.
 * 
 * This screen draws with the root viewport.
 */
public class MainMenu implements Screen {
	/** root controller, permitted to switch screens. */
	private RootController root;

	/** sprite batch to draw to */
	private SpriteBatch batch;

	/** stage to draw actors to */
	private Stage stage;

	/**** ASSETS ****/

	/** root background */
	private final Texture background = new Texture(Gdx.files.internal("main_menu.png"));

	/** non-hover quit button texture */
	private final Texture quitButtonTex = new Texture(Gdx.files.internal("quit_button.png"));

	/** hover quit button texture */
	private final Texture quitButtonHoverTex = new Texture(Gdx.files.internal("quit_button_hover.png"));

	/** non-hover play button texture */
	private final Texture playButtonTex = new Texture(Gdx.files.internal("play_button.png"));

	/** hover play button texture */
	private final Texture playButtonHoverTex = new Texture(Gdx.files.internal("play_button_hover.png"));

	/** non-hover settings button texture */
	private final Texture settingsButtonTex = new Texture(Gdx.files.internal("settings_button.png"));

	/** hover settings button texture */
	private final Texture settingsButtonHoverTex = new Texture(Gdx.files.internal("settings_button_hover.png"));

	/**
	 * Creates a new main menu screen. The textures it needs are loaded as
	 * fields of this instance.
	 * 
	 * @param newRoot     root controller permitted to switch screens, not intended to
	 *                    be null.
	 * @param spriteBatch sprite batch to draw to
	 */
	public MainMenu(RootController newRoot, SpriteBatch spriteBatch) {
		root = newRoot;
		batch = spriteBatch;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// dispose of the drawable textures
		background.dispose();
		quitButtonTex.dispose();
		quitButtonHoverTex.dispose();
		playButtonTex.dispose();
		playButtonHoverTex.dispose();
		settingsButtonTex.dispose();
		settingsButtonHoverTex.dispose();
	}

	@Override
	public void show() {
		// The stage is rebuilt on every show and disposed in hide. Because the batch is passed in,
		// the stage does not own it, so disposing the stage leaves the shared batch usable.
		stage = new Stage(root.viewport, batch);
		Gdx.input.setInputProcessor(stage);

		buildMenu();
	}

	@Override
	public void hide() {
		// Detach input before disposing the stage so no event reaches a disposed stage. hide
		// relies on show having set stage.
		Gdx.input.setInputProcessor(null);
		stage.dispose();
		stage = null;
	}

	/**
	 * Renders the view on screen. Always draws to the main frame buffer.
	 */
	@Override
	public void render(float delta) {

		Gdx.gl.glClearColor(0, 0, 0.2f, 1);
		Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);

		batch.begin();
		batch.draw(background, 0, 0, root.viewport.getWorldWidth(), root.viewport.getWorldHeight());
		// End before stage.draw, which begins the same batch itself. Drawing the background first
		// keeps it under the buttons.
		batch.end();

		stage.act();
		stage.draw();
	}

	/**
	 * Builds the menu from 3 elements:
	 * 1) a "Quit" button with a hover texture, which notifies the root to shut down
	 * 2) a button that takes the player to the level selector
	 * 3) a button that takes the player into the settings menu.
	 */
	private void buildMenu() {

		Table quitTable = new Table();
		// Each table fills the stage, so its alignment places its one cell against the stage
		// edges. The three tables overlap without affecting each other's layout.
		quitTable.setFillParent(true);
		quitTable.top().right();

		Button.ButtonStyle style = new Button.ButtonStyle();

		style.up = new TextureRegionDrawable(quitButtonTex);
		style.over = new TextureRegionDrawable(quitButtonHoverTex);

		Button quitButton = new Button(style);

		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Stop the event so no other listener or ancestor also handles this click.
				event.stop();
				root.quitGame();
			}
		});

		// Sizes and pads are fractions of the world size, read once when show builds the menu.
		// resize does nothing, so they change only on the next show. In a 1920x1080 world the
		// minimum is 192x54, with padTop 162 and padRight 230.4.
		quitTable.add(quitButton)
				.minSize(root.viewport.getWorldWidth() * 0.10f, root.viewport.getWorldHeight() * 0.05f)
				.padTop(root.viewport.getWorldHeight() * 0.15f)
				.padRight(root.viewport.getWorldWidth() * 0.12f);
		stage.addActor(quitTable);

		Table playTable = new Table();
		playTable.setFillParent(true);
		playTable.center();

		// A fresh style is made for each button, because Button keeps the style object it is
		// given. Editing the earlier one would restyle the quit button too.
		style = new Button.ButtonStyle();

		style.up = new TextureRegionDrawable(playButtonTex);
		style.over = new TextureRegionDrawable(playButtonHoverTex);

		Button playButton = new Button(style);

		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.stop();
				root.setScreen(root.levelSelector);
			}
		});

		playTable.add(playButton)
				.minSize(root.viewport.getWorldWidth() * 0.35f, root.viewport.getWorldHeight() * 0.1f)
				.padTop(root.viewport.getWorldHeight() * 0.27f);
		stage.addActor(playTable);

		Table settingsTable = new Table();
		settingsTable.setFillParent(true);
		settingsTable.bottom().right();

		style = new Button.ButtonStyle();

		style.up = new TextureRegionDrawable(settingsButtonTex);
		style.over = new TextureRegionDrawable(settingsButtonHoverTex);

		Button settingsButton = new Button(style);

		settingsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.stop();
				root.setScreen(root.settings);
			}
		});

		settingsTable.add(settingsButton)
				.minSize(root.viewport.getWorldWidth() * 0.075f, root.viewport.getWorldHeight() * 0.075f)
				.padBottom(root.viewport.getWorldHeight() * 0.17f)
				.padRight(root.viewport.getWorldWidth() * 0.125f);
		stage.addActor(settingsTable);

	}
}
