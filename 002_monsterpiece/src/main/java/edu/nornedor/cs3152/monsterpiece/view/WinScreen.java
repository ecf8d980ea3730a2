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
 * Win screen, which displays the won level and the player's star rating.
 * 
 * This screen has the player's best time on it and the time the player got. On top of 
 * that, it has links to:
 * -> Play the next level
 * -> Retry the current level
 * -> Go to a level selector menu
 * -> Go to the main menu
 * -> Quit the application
 */
public class WinScreen implements Screen {
	/** root controller, permitted to switch screens. */
	private RootController root;

	/** sprite batch to draw to */
	private SpriteBatch batch;

	/** view used by graphics pipeline */
	private GameView gameView;

	/** stage to draw actors to */
	private Stage stage;

	/**** ASSETS ****/

	/** root background */
	private final Texture background = new Texture(Gdx.files.internal("level_end/win_screen.png"));

	/** non-hover menu button texture */
	private final Texture menuButtonTex = new Texture(Gdx.files.internal("menu_button.png"));

	/** hover menu button texture */
	private final Texture menuButtonHoverTex = new Texture(Gdx.files.internal("menu_button_hover.png"));

	/** non-hover quit button texture */
	private final Texture quitButtonTex = new Texture(Gdx.files.internal("quit_button.png"));

	/** hover quit button texture */
	private final Texture quitButtonHoverTex = new Texture(Gdx.files.internal("quit_button_hover.png"));

	/** non-hover next button texture */
	private final Texture nextButtonTex = new Texture(Gdx.files.internal("level_end/next_button.png"));

	/** hover next button texture */
	private final Texture nextButtonHoverTex = new Texture(Gdx.files.internal("level_end/next_button_hover.png"));

	/** non-hover retry button texture */
	private final Texture retryButtonTex = new Texture(Gdx.files.internal("level_end/second_retry_button.png"));

	/** hover retry button texture */
	private final Texture retryButtonHoverTex = new Texture(Gdx.files.internal("level_end/second_retry_button_hover.png"));

	/** non-hover levels button texture */
	private final Texture levelsButtonTex = new Texture(Gdx.files.internal("level_end/second_levels_button.png"));

	/** hover levels button texture */
	private final Texture levelsButtonHoverTex = new Texture(Gdx.files.internal("level_end/second_levels_button_hover.png"));

	/**
	 * Creates a new win screen. The textures it needs are loaded as fields of
	 * this instance. This win screen draws the won board and the stars through
	 * the game view pipeline.
	 * 
	 * @param newRoot     root controller permitted to switch screens, not intended to
	 *                    be null.
	 * @param spriteBatch sprite batch to draw to
	 */
	public WinScreen(RootController newRoot, SpriteBatch spriteBatch) {
		root = newRoot;
		batch = spriteBatch;
		// Keeps the pipeline object root held at construction.
		gameView = newRoot.graphicsPipeline;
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
		menuButtonTex.dispose();
		menuButtonHoverTex.dispose();
		quitButtonTex.dispose();
		quitButtonHoverTex.dispose();
		nextButtonTex.dispose();
		nextButtonHoverTex.dispose();
		retryButtonTex.dispose();
		retryButtonHoverTex.dispose();
		levelsButtonTex.dispose();
		levelsButtonHoverTex.dispose();
	}

	@Override
	public void show() {
		stage = new Stage(root.viewport, batch);
		Gdx.input.setInputProcessor(stage);

		buildMenu();
	}

	@Override
	public void hide() {
		Gdx.input.setInputProcessor(null);
		// hide may run without a prior show, in which case there is no stage to dispose.
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
	}

	/**
	 * Renders the view on screen. Always draws to the main frame buffer.
	 */
	@Override
	public void render(float delta) {

		Gdx.gl.glClearColor(0, 0, 0.2f, 1);
		Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);

		batch.begin();
		batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// draw the board that was won
		gameView.drawLevelWon(batch, root.gameplayController.getBoard(), root.getBestTime(),
				root.gameplayController.getTime(), root.getCurrentLevelNumber());

		// Time is read once here for the star choice; drawLevelWon above reads it separately.
		float time = root.gameplayController.getTime();
		// thresholds[1] is the three-star cutoff and thresholds[0] the two-star one, both strict.
		// An empty array means three stars, and the length test short-circuits before any index is
		// read. A non-empty array needs at least two entries. With {60, 30}, time 25 gives three
		// stars, 45 gives two and 60 gives one.
		if (root.gameplayController.getStarThresholds().length == 0 || // no thresholds means three stars
				time < root.gameplayController.getStarThresholds()[1]) {
			gameView.draw_3star(batch);
		} else if (time < root.gameplayController.getStarThresholds()[0]) {
			gameView.draw_2star(batch);
		} else {
			gameView.draw_1star(batch);
		}
		// The batch is ended before stage.draw, which begins the same batch itself.
		batch.end();

		// render also runs while stage is null, and then draws the board and stars without
		// buttons.
		if (stage != null) {
			stage.act();
			stage.draw();
		}
	}

	/**
	 * Builds the menu from 5 elements: 
	 * 1) Top left: a menu button
	 * 2) Top right: a quit button
	 * 3) Bottom left: next level
	 * 4) Bottom middle: retry
	 * 5) Bottom right: levels.
	 */
	private void buildMenu() {
		// create menu nav table
		// row 1
		Table menuTable = new Table();
		// Fill parent so top().left() aligns against the whole stage. Each corner group is its own
		// overlapping table.
		menuTable.setFillParent(true);
		menuTable.top().left();

		stage.addActor(menuTable);

		// each button gets its own style
		Button.ButtonStyle style = new Button.ButtonStyle();

		style.up = new TextureRegionDrawable(menuButtonTex);
		style.over = new TextureRegionDrawable(menuButtonHoverTex);

		// button is reused for every button in this method. Each button is added to its table
		// before the variable is reassigned, and no listener reads it.
		Button button = new Button(style);

		// general menu
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.stop();
				root.setScreen(root.mainMenu);
			}
		});

		// The menu and quit buttons use the same size. In a 1920x1080 world the minimum is
		// 240x70.2, with a 48 side pad and a 16.2 top pad.
		menuTable.add(button)
			.minSize(root.viewport.getWorldWidth() * 0.125f, root.viewport.getWorldHeight() * 0.065f)
			.padLeft(root.viewport.getWorldWidth() * 0.025f)
			.padTop(root.viewport.getWorldHeight() * 0.015f);

		Table quitTable = new Table();
		quitTable.setFillParent(true);
		quitTable.top().right();

		// basic overlay on the top right
		stage.addActor(quitTable);

		style = new Button.ButtonStyle();

		style.up = new TextureRegionDrawable(quitButtonTex);
		style.over = new TextureRegionDrawable(quitButtonHoverTex);

		button = new Button(style);

		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.stop();
				root.quitGame();
			}
		});

		quitTable.add(button)
			.minSize(root.viewport.getWorldWidth() * 0.125f, root.viewport.getWorldHeight() * 0.065f)
			.padRight(root.viewport.getWorldWidth() * 0.025f)
			.padTop(root.viewport.getWorldHeight() * 0.015f);

		// row 2
		Table bottomTable = new Table();
		bottomTable.setFillParent(true);
		bottomTable.bottom();

		stage.addActor(bottomTable);

		style = new Button.ButtonStyle();
		style.up = new TextureRegionDrawable(nextButtonTex);
		style.over = new TextureRegionDrawable(nextButtonHoverTex);

		button = new Button(style);

		// next level
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.stop();
				// After the last level there is no next one, so Next opens the level selector.
				if (root.getCurrentLevelNumber() == root.totalLevels) root.setScreen(root.levelSelector);
				else root.chooseLevel(root.getCurrentLevelNumber()+1);
			}
		});

		// The three bottom buttons share one row of bottomTable. Each is 0.2875 of the world width
		// with a 0.007 left pad, 0.8835 of the width in all, so the row fits. The row is 0.11 high
		// with a 0.069 bottom pad.
		bottomTable.add(button).minSize(root.viewport.getWorldWidth() * 0.2875f, root.viewport.getWorldHeight() * 0.11f)
				.padLeft(root.viewport.getWorldWidth() * 0.007f).padBottom(root.viewport.getWorldHeight() * 0.069f);

		// retry the current level
		style = new Button.ButtonStyle();
		style.up = new TextureRegionDrawable(retryButtonTex);
		style.over = new TextureRegionDrawable(retryButtonHoverTex);

		button = new Button(style);

		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.stop();
				root.chooseLevel(root.getCurrentLevelNumber());
			}
		});

		bottomTable.add(button).minSize(root.viewport.getWorldWidth() * 0.2875f, root.viewport.getWorldHeight() * 0.11f)
				.padLeft(root.viewport.getWorldWidth() * 0.007f).padBottom(root.viewport.getWorldHeight() * 0.069f);

		style = new Button.ButtonStyle();
		style.up = new TextureRegionDrawable(levelsButtonTex);
		style.over = new TextureRegionDrawable(levelsButtonHoverTex);

		button = new Button(style);

		// level selector
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.stop();
				root.setScreen(root.levelSelector);
			}
		});

		bottomTable.add(button).minSize(root.viewport.getWorldWidth() * 0.2875f, root.viewport.getWorldHeight() * 0.11f)
				.padLeft(root.viewport.getWorldWidth() * 0.007f).padBottom(root.viewport.getWorldHeight() * 0.069f);
	}
}
