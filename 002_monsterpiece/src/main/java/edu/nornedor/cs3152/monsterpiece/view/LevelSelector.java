/*
 * Shows one page of the level grid at a time: six level buttons whose images reflect each level's
 * lock and star state, a folder title for the page, arrows to step between pages, and menu and
 * quit buttons. The page number is 1-based and is stored at construction. show creates a Stage,
 * routes input to it and calls setPage, which clears the stage and rebuilds every widget for that
 * page. render draws the background, then the stage, then asks the root to draw extras starting at
 * the page's first level. Level, menu and quit buttons delegate to the root controller, which
 * picks a level, changes screens or quits.
 */
package edu.nornedor.cs3152.monsterpiece.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import edu.nornedor.cs3152.monsterpiece.controller.RootController;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

public class LevelSelector implements Screen {
    // Reference to root controller
    private RootController root;

    // Reference to SpriteBatch
    private SpriteBatch batch;

    // Reference to stage
    private Stage stage;

    // Folder names for every page
    private List<Texture> folderNameList;

    // Current 6 preview overlays
    private Texture overlay1;
    /**
     * Each overlay that is non-null when dispose runs is released there; ones still null are
     * skipped.
     */
    private Texture overlay2;
    private Texture overlay3;
    private Texture overlay4;
    private Texture overlay5;
    private Texture overlay6;

    // Current level page
    private int levelPage;

    /**
     * All fixed textures are loaded at construction and freed only in dispose. The stage's
     * drawables wrap them, so they must stay alive across every rebuild done by setPage.
     */
    private final Texture background = new Texture(Gdx.files.internal("level_select/level_selector.png"));

    private final Texture menuButtonTex = new Texture(Gdx.files.internal("menu_button.png"));

    private final Texture menuButtonHoverTex = new Texture(Gdx.files.internal("menu_button_hover.png"));

    private final Texture quitButtonTex = new Texture(Gdx.files.internal("quit_button.png"));

    private final Texture quitButtonHoverTex = new Texture(Gdx.files.internal("quit_button_hover.png"));

    private final Texture leftArrowButtonTex = new Texture(Gdx.files.internal("level_select/level_left_arrow_button.png"));

    private final Texture leftArrowButtonHoverTex = new Texture(Gdx.files.internal("level_select/level_left_arrow_button_hover.png"));

    private final Texture rightArrowButtonTex = new Texture(Gdx.files.internal("level_select/level_right_arrow_button.png"));

    private final Texture rightArrowButtonHoverTex = new Texture(Gdx.files.internal("level_select/level_right_arrow_button_hover.png"));

    /**
     * Each status has an up and a hover image; buildMenu picks one pair per level from the value
     * returned by getStarNumbers.
     */
    private final Texture lockedTex = new Texture(Gdx.files.internal("level_select/locked_level.png"));

    private final Texture lockedHoverTex = new Texture(Gdx.files.internal("level_select/locked_level_hover.png"));

    private final Texture zeroStarTex = new Texture(Gdx.files.internal("level_select/0_level_star.png"));

    private final Texture zeroStarHoverTex = new Texture(Gdx.files.internal("level_select/0_level_star_hover.png"));

    private final Texture oneStarTex = new Texture(Gdx.files.internal("level_select/1_level_star.png"));

    private final Texture oneStarHoverTex = new Texture(Gdx.files.internal("level_select/1_level_star_hover.png"));

    private final Texture twoStarTex = new Texture(Gdx.files.internal("level_select/2_level_star.png"));

    private final Texture twoStarHoverTex = new Texture(Gdx.files.internal("level_select/2_level_star_hover.png"));

    private final Texture threeStarTex = new Texture(Gdx.files.internal("level_select/3_level_star.png"));

    private final Texture threeStarHoverTex = new Texture(Gdx.files.internal("level_select/3_level_star_hover.png"));

    /**
     * Constructs a new LevelSelector screen.
     *
     * @param newRoot      the current root controller
     * @param spriteBatch  source of the spritebatches
     * @param page         current page we are on
     */
    public LevelSelector(RootController newRoot, SpriteBatch spriteBatch, int page) {
        root = newRoot;
        batch = spriteBatch;
        // The page is only stored here; it is applied in show, because setPage needs an existing
        // stage.
        levelPage = page;
        // Fill in folder names
        folderNameList = new ArrayList<>();
        // List index k holds the title for page k + 1, so buildMenu reads index levelPage - 1;
        // these four entries cover pages 1 to 4.
        folderNameList.add(new Texture(Gdx.files.internal("level_select/folder_name_one.png")));
        folderNameList.add(new Texture(Gdx.files.internal("level_select/folder_name_two.png")));
        folderNameList.add(new Texture(Gdx.files.internal("level_select/folder_name_three.png")));
        folderNameList.add(new Texture(Gdx.files.internal("level_select/folder_name_four.png")));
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
        background.dispose();
        menuButtonTex.dispose();
        menuButtonHoverTex.dispose();
        quitButtonTex.dispose();
        quitButtonHoverTex.dispose();
        leftArrowButtonTex.dispose();
        leftArrowButtonHoverTex.dispose();
        rightArrowButtonTex.dispose();
        rightArrowButtonHoverTex.dispose();
        lockedTex.dispose();
        lockedHoverTex.dispose();
        zeroStarTex.dispose();
        zeroStarHoverTex.dispose();
        oneStarTex.dispose();
        oneStarHoverTex.dispose();
        twoStarTex.dispose();
        twoStarHoverTex.dispose();
        threeStarTex.dispose();
        threeStarHoverTex.dispose();
        // The folder titles are created by this screen, so they are freed here together with the
        // fixed textures.
        for (Texture t : folderNameList) {
            t.dispose();
        }
        if (overlay1 != null) {
            overlay1.dispose();
        }
        if (overlay2 != null) {
            overlay2.dispose();
        }
        if (overlay3 != null) {
            overlay3.dispose();
        }
        if (overlay4 != null) {
            overlay4.dispose();
        }
        if (overlay5 != null) {
            overlay5.dispose();
        }
        if (overlay6 != null) {
            overlay6.dispose();
        }
    }

    @Override
    public void show() {
        stage = new Stage(root.viewport, batch);
        Gdx.input.setInputProcessor(stage);
        // Rebuilding on every show re-reads the save data through the root, so the star images
        // match the state at the moment the screen appears.
        setPage(levelPage);
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
        // The null check lets hide run more than once without disposing the same stage twice.
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0.2F, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.end();

        // The stage is drawn only after batch.end, because Stage.draw begins and ends the shared
        // batch itself.
        stage.act();
        stage.draw();
        // The root is given the first level number on the page: for page 2, 2 * 6 - 5 = 7.
        root.drawLevelSelector((levelPage * 6) - 5);
    }

    /**
     * Sets the level page and rebuilds menu accordingly
     *
     * @param page page of level selection we are on
     */
    public void setPage(int page) {
        levelPage = page;
        // Clearing first removes every table from the previous page; otherwise the new tables
        // would stack on top of the old ones. The stage must already exist, so this may only be
        // called after show.
        stage.clear();
        buildMenu();
    }

    /**
     * Build the main stage menu ui
     */
    private void buildMenu() {
        //Menu button with background and ripple
        Table menuTable = new Table();
        menuTable.setFillParent(true);
        menuTable.top().left();
        stage.addActor(menuTable);

        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(menuButtonTex);
        style.over = new TextureRegionDrawable(menuButtonHoverTex);
        Button menuButton = new Button(style);

        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                root.setScreen(root.mainMenu);
            }
        });
        menuTable.add(menuButton).minSize(root.viewport.getWorldWidth() * 0.125f, root.viewport.getWorldHeight() * 0.065f).padLeft(root.viewport.getWorldWidth() * 0.025f).padTop(root.viewport.getWorldHeight() * 0.015f);

        //Quit button with background and ripple
        Table quitTable = new Table();
        quitTable.setFillParent(true);
        quitTable.top().right();
        stage.addActor(quitTable);

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(quitButtonTex);
        style.over = new TextureRegionDrawable(quitButtonHoverTex);
        Button quitButton = new Button(style);

        quitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                root.quitGame();
            }
        });
        quitTable.add(quitButton).minSize(root.viewport.getWorldWidth() * 0.125f, root.viewport.getWorldHeight() * 0.065f).padRight(root.viewport.getWorldWidth() * 0.025f).padTop(root.viewport.getWorldHeight() * 0.015f);

        //Arrows for switching level page
        Table arrowTable = new Table();
        arrowTable.setFillParent(true);
        // The arrow row hangs 0.11 of the world height below the top edge, level with the folder
        // title placed by the next table.
        arrowTable.top().padTop(root.viewport.getWorldHeight() * 0.11f);

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(leftArrowButtonTex);
        style.over = new TextureRegionDrawable(leftArrowButtonHoverTex);
        Button leftArrow = new Button(style);

        leftArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                // setPage clears the stage, including this button, while its own click is still
                // being handled, and then the root is asked to show the level selector.
                setPage(levelPage - 1);
                root.setScreen(root.levelSelector);
            }
        });

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(rightArrowButtonTex);
        style.over = new TextureRegionDrawable(rightArrowButtonHoverTex);
        Button rightArrow = new Button(style);

        rightArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                setPage(levelPage + 1);
                root.setScreen(root.levelSelector);
            }
        });

        // On page 1 an empty Container takes the left slot with the same minimum size, so the
        // right arrow keeps its position.
        arrowTable.add(levelPage == 1 ? new Container() : leftArrow).minSize(root.viewport.getWorldWidth() * 0.1f, root.viewport.getWorldHeight() * 0.1f).padRight(root.viewport.getWorldWidth() * 0.225f);
        // The right arrow appears only while later levels exist: with 24 total levels, page 3
        // gives 18 < 24 and shows it, while page 4 gives 24 < 24 and hides it.
        arrowTable.add(6 * levelPage < root.totalLevels ? rightArrow : new Container()).minSize(root.viewport.getWorldWidth() * 0.1f, root.viewport.getWorldHeight() * 0.1f).padLeft(root.viewport.getWorldWidth() * 0.225f);
        stage.addActor(arrowTable);

        // Folder name for current set of 6 levels
        Table folderTable = new Table();
        folderTable.setFillParent(true);
        folderTable.top();
        // levelPage must be 1 to 4 here; any other value makes the list lookup throw.
        Image folderImage = new Image(new TextureRegionDrawable(folderNameList.get(levelPage - 1)));
        // Disabling touch keeps the title image from taking clicks meant for the widgets beneath
        // it.
        folderImage.setTouchable(Touchable.disabled);
        folderTable.add(folderImage).width(root.viewport.getWorldWidth() * 0.3f).height(root.viewport.getWorldHeight() * 0.1f).padTop(root.viewport.getWorldHeight() * 0.125f);
        stage.addActor(folderTable);

        //6 level buttons
        Table levelTable = new Table();
        levelTable.setFillParent(true);
        levelTable.center();

        final int renderLevel = levelPage * 6;
        // The loop covers the six level numbers of the page: for page 2, renderLevel is 12 and i
        // runs from 7 to 12 inclusive.
        for (int i = renderLevel - 6 + 1; i != renderLevel + 1; i++) {
            // The saved value for level i is passed as a float; a result of -1 marks a locked
            // level, and 0 to 3 give the star count.
            int status = root.getStarNumbers(root.saveData.get(i).floatValue(), i);
            final int levelIndex = i;
            // The row breaks before the fourth level of the page (i = 10 on page 2), giving two
            // rows of three: 7 to 9, then 10 to 12.
            if (i == renderLevel - 2) {
                levelTable.row();
            }

            Texture levelTexture;
            style = new Button.ButtonStyle();
            // Only -1, 0, 3 and 2 are matched explicitly; any other status, including 1, falls
            // through to the one-star images.
            if (status == -1) {
                levelTexture = lockedTex;
                style.over = new TextureRegionDrawable(lockedHoverTex);
            } else if (status == 0) {
                levelTexture = zeroStarTex;
                style.over = new TextureRegionDrawable(zeroStarHoverTex);
            } else if (status == 3) {
                levelTexture = threeStarTex;
                style.over = new TextureRegionDrawable(threeStarHoverTex);
            } else if (status == 2) {
                levelTexture = twoStarTex;
                style.over = new TextureRegionDrawable(twoStarHoverTex);
            } else {
                levelTexture = oneStarTex;
                style.over = new TextureRegionDrawable(oneStarHoverTex);
            }

            style.up = new TextureRegionDrawable(levelTexture);

            Button levelButton = new Button(style);

            // Locked levels still show their hover image but get no listener, so clicking them
            // does nothing.
            if (status != -1) {
                levelButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        event.stop();
                        root.chooseLevel(levelIndex);
                    }
                });
            }

            float widthFactor = 0.048f;
            // The right pad separates the columns; the last level of each row (9 and 12 on page 2)
            // gets none.
            if (i == renderLevel - 3 || i == renderLevel) {
                widthFactor = 0f;
            }
            float heightFactor = 0.212f;
            // The first row gets a large top pad (0.212 of the world height) that pushes the grid
            // below the title, while the second row's small pad only spaces it from the first.
            if (i > renderLevel - 3) {
                heightFactor = 0.025f;
            }

            // At a 1280 by 720 world, each level button is at least 320 by 252, and the first-row
            // cells sit about 152.6 lower.
            levelTable.add(levelButton).center().minSize(root.viewport.getWorldWidth() * 0.25f, root.viewport.getWorldHeight() * 0.35f).padRight(root.viewport.getWorldWidth() * widthFactor).padTop(root.viewport.getWorldHeight() * heightFactor);
        }
        stage.addActor(levelTable);
    }

    /**
     * Returns the one overlay preview of the current page
     *
     * @param page current level page
     *
     * @return the one overlay preview
     */
    private String getOverlay1ForPage(int page) {
        // Slot k on page p maps to preview number 6 * (p - 1) + k; for example, page 3, slot 1
        // gives preview13.
        switch (page) {
            case 1:
                return "previews/preview1.png";
            case 2:
                return "previews/preview7.png";
            case 3:
                return "previews/preview13.png";
            case 4:
                return "previews/preview19.png";
            // Any page outside 1 to 4 falls back to preview1; the other five slot helpers do the
            // same.
            default:
                return "previews/preview1.png";
        }
    }

    /**
     * Returns the two overlay preview of the current page
     *
     * @param page current level page
     *
     * @return the two overlay preview
     */
    private String getOverlay2ForPage(int page) {
        // Slot 2: page 2 gives 6 + 2 = preview8.
        switch (page) {
            case 1:
                return "previews/preview2.png";
            case 2:
                return "previews/preview8.png";
            case 3:
                return "previews/preview14.png";
            case 4:
                return "previews/preview20.png";
            default:
                return "previews/preview1.png";
        }
    }

    /**
     * Returns the three overlay preview of the current page
     *
     * @param page current level page
     *
     * @return the three overlay preview
     */
    private String getOverlay3ForPage(int page) {
        // Slot 3: page 4 gives 18 + 3 = preview21.
        switch (page) {
            case 1:
                return "previews/preview3.png";
            case 2:
                return "previews/preview9.png";
            case 3:
                return "previews/preview15.png";
            case 4:
                return "previews/preview21.png";
            default:
                return "previews/preview1.png";
        }
    }

    /**
     * Returns the four overlay preview of the current page
     *
     * @param page current level page
     *
     * @return the four overlay preview
     */
    private String getOverlay4ForPage(int page) {
        // Slot 4: page 1 gives 0 + 4 = preview4.
        switch (page) {
            case 1:
                return "previews/preview4.png";
            case 2:
                return "previews/preview10.png";
            case 3:
                return "previews/preview16.png";
            case 4:
                return "previews/preview22.png";
            default:
                return "previews/preview1.png";
        }
    }

    /**
     * Returns the five overlay preview of the current page
     *
     * @param page current level page
     *
     * @return the five overlay preview
     */
    private String getOverlay5ForPage(int page) {
        // Slot 5: page 3 gives 12 + 5 = preview17.
        switch (page) {
            case 1:
                return "previews/preview5.png";
            case 2:
                return "previews/preview11.png";
            case 3:
                return "previews/preview17.png";
            case 4:
                return "previews/preview23.png";
            default:
                return "previews/preview1.png";
        }
    }

    /**
     * Returns the six overlay preview of the current page
     *
     * @param page current level page
     *
     * @return the six overlay preview
     */
    private String getOverlay6ForPage(int page) {
        // Slot 6 is the last level of each page: page 4 gives 18 + 6 = preview24.
        switch (page) {
            case 1:
                return "previews/preview6.png";
            case 2:
                return "previews/preview12.png";
            case 3:
                return "previews/preview18.png";
            case 4:
                return "previews/preview24.png";
            default:
                return "previews/preview1.png";
        }
    }
}
