/*
 * Shows an end-of-level screen. It has a background image, a results panel drawn through the
 * shared game view, and four Scene2D buttons for main menu, quit, retry and level select. show
 * creates a fresh Stage on the root viewport and the shared batch, routes input to it and builds
 * the buttons; hide releases that stage and clears input. render draws the background and results
 * with the batch first, then acts and draws the stage, so it may only run between show and hide,
 * while the stage exists. Every button click hands control back to the root controller, which
 * switches screens, restarts the current level or quits.
 */
package edu.nornedor.cs3152.monsterpiece.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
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
 * resize, pause and resume do nothing here, so any viewport update on a window resize must happen
 * outside this class.
 */
public class GameOver implements Screen {
    // Reference to root controller
    private RootController root;

    // Reference to SpriteBatch
    private SpriteBatch batch;

    // Reference to GameView
    private GameView gameView;

    // Reference to stage
    private Stage stage;

    /**
     * Each texture is loaded once per instance, when the screen is constructed, and released only
     * in dispose. Stages built in show wrap these textures in drawables, so the textures must
     * outlive every stage.
     */
    private final Texture background = new Texture(Gdx.files.internal("level_end/lose_screen.png"));

    private final Texture menuButtonTex = new Texture(Gdx.files.internal("menu_button.png"));

    private final Texture menuButtonHoverTex = new Texture(Gdx.files.internal("menu_button_hover.png"));

    private final Texture quitButtonTex = new Texture(Gdx.files.internal("quit_button.png"));

    private final Texture quitButtonHoverTex = new Texture(Gdx.files.internal("quit_button_hover.png"));

    private final Texture retryButtonTex = new Texture(Gdx.files.internal("level_end/retry_button.png"));

    private final Texture retryButtonHoverTex = new Texture(Gdx.files.internal("level_end/retry_button_hover.png"));

    private final Texture levelButtonTex = new Texture(Gdx.files.internal("level_end/levels_button.png"));

    private final Texture levelButtonHoverTex = new Texture(Gdx.files.internal("level_end/levels_button_hover.png"));

    /**
     * Constructs a new GameOver menu
     *
     * @param newRoot      the current root controller
     * @param spriteBatch  source of the spritebatches
     */
    public GameOver(RootController newRoot, SpriteBatch spriteBatch) {
        root = newRoot;
        batch = spriteBatch;
        // The game view is read from the root once, at construction, and every later render draws
        // through that same object.
        gameView = newRoot.graphicsPipeline;
    }

    @Override
    public void resize(int width, int height) {
        // Useless right now
    }

    @Override
    public void pause() {
        // Useless right now
    }

    @Override
    public void resume() {
        // Useless right now
    }

    @Override
    public void dispose() {
        // hide already disposes and nulls the stage, so this check stops a double dispose when
        // dispose follows hide.
        if (stage != null) {
            stage.dispose();
        }
        background.dispose();
        menuButtonTex.dispose();
        menuButtonHoverTex.dispose();
        quitButtonTex.dispose();
        quitButtonHoverTex.dispose();
        retryButtonTex.dispose();
        retryButtonHoverTex.dispose();
        levelButtonTex.dispose();
        levelButtonHoverTex.dispose();
    }

    @Override
    public void show() {
        // A new Stage is created on every show, sharing the root viewport and batch; a Stage given
        // an external batch does not dispose it, so disposing the stage leaves the batch usable by
        // other screens.
        stage = new Stage(root.viewport, batch);
        // Input must go to the stage, or the buttons never receive clicks; hide resets this to
        // null.
        Gdx.input.setInputProcessor(stage);
        buildMenu();
    }

    @Override
    public void hide() {
        // Clearing input first stops clicks from reaching a stage that is about to be disposed.
        Gdx.input.setInputProcessor(null);
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }

    @Override
    public void render(float delta) {
        // Clears to a dark blue before drawing, although the full-window background normally
        // covers it.
        Gdx.gl.glClearColor(0, 0, 0.2F, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        // The background is stretched to the window's pixel size reported by Gdx.graphics, not to
        // the viewport's world size.
        batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The board, the best time, the elapsed time and the level number are all read from the
        // root at draw time, so the panel reflects whatever the last play left in the gameplay
        // controller.
        gameView.drawLevelWon(batch, root.gameplayController.getBoard(), root.getBestTime(),
                root.gameplayController.getTime(), root.getCurrentLevelNumber());
        batch.end();

        // Stage.draw runs its own begin and end on the shared batch, so the batch pass above must
        // end before the stage is drawn.
        stage.act();
        stage.draw();
    }

    /**
     * Build the main stage menu ui
     */
    private void buildMenu() {
        //Menu button
        Table menuTable = new Table();
        // Each table fills the whole stage, so its alignment (top-left here) places its single
        // button relative to the viewport edges.
        menuTable.setFillParent(true);
        menuTable.top().left();
        stage.addActor(menuTable);

        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(menuButtonTex);
        style.over = new TextureRegionDrawable(menuButtonHoverTex);
        Button button = new Button(style);

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Stopping the event keeps the click from propagating to other listeners once the
                // screen change has been requested.
                event.stop();
                root.setScreen(root.mainMenu);
            }
        });
        // Sizes are fractions of the viewport's world size; for a 1280 by 720 world the button is
        // at least 160 by 46.8, with a 32 left gap and a 10.8 top gap.
        menuTable.add(button).minSize(root.viewport.getWorldWidth() * 0.125f, root.viewport.getWorldHeight() * 0.065f).padLeft(root.viewport.getWorldWidth() * 0.025f).padTop(root.viewport.getWorldHeight() * 0.015f);

        //Quit button
        Table quitTable = new Table();
        quitTable.setFillParent(true);
        quitTable.top().right();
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
        quitTable.add(button).minSize(root.viewport.getWorldWidth() * 0.125f, root.viewport.getWorldHeight() * 0.065f).padRight(root.viewport.getWorldWidth() * 0.025f).padTop(root.viewport.getWorldHeight() * 0.015f);

        //Retry button
        Table bottomTable = new Table();
        bottomTable.setFillParent(true);
        // The retry and level-select buttons share this bottom-aligned table, so they sit side by
        // side in one row, centred horizontally.
        bottomTable.bottom();
        stage.addActor(bottomTable);

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(retryButtonTex);
        style.over = new TextureRegionDrawable(retryButtonHoverTex);
        button = new Button(style);

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                // Chose the current level (retry current level)
                root.chooseLevel(root.getCurrentLevelNumber());
            }
        });
        // At a world width of 1280, each wide button is at least 542.72 across; the retry button
        // gets only a 10.24 left pad.
        bottomTable.add(button).minSize(root.viewport.getWorldWidth() * 0.424f, root.viewport.getWorldHeight() * 0.1f).padLeft(root.viewport.getWorldWidth() * 0.008f).padBottom(root.viewport.getWorldHeight() * 0.069f);

        //Level select button
        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(levelButtonTex);
        style.over = new TextureRegionDrawable(levelButtonHoverTex);
        button = new Button(style);

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                // Go the select screen (level selector)
                root.setScreen(root.levelSelector);
            }
        });
        // Added after retry in the same row, so it sits to the right of retry, with a larger left
        // pad (32 at width 1280) acting as the gap between them.
        bottomTable.add(button).minSize(root.viewport.getWorldWidth() * 0.424f, root.viewport.getWorldHeight() * 0.1f).padLeft(root.viewport.getWorldWidth() * 0.025f).padBottom(root.viewport.getWorldHeight() * 0.069f);
    }
}
