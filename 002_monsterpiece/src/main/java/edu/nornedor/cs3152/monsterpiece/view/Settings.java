/*
 * Runs a settings screen with three pages: controls, audio and about. The field settingsPage
 * selects the page and indexes the list of page backgrounds. Each show regenerates the label font,
 * builds a fresh scene2d stage on the root viewport, and lays out the shared menu, quit and tab
 * buttons plus the widgets of the current page. Each hide detaches input, cancels any pending key
 * rebinding and drops the stage. A tab click sets settingsPage and suppressPauseSound before
 * calling root.setScreen; hide and show read that flag to skip the pause and unpause sounds, and
 * show clears it. Each frame, render saves captured key rebindings to preferences, refreshes the
 * key labels, draws the background and audio sliders with the batch, then draws the stage.
 */
package edu.nornedor.cs3152.monsterpiece.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import edu.nornedor.cs3152.monsterpiece.controller.GameSettings;
import edu.nornedor.cs3152.monsterpiece.controller.RootController;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.audio.SoundEffect;
import edu.nornedor.gdiac.audio.SoundEffectManager;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * A libGDX Screen that creates and later disposes all of its own textures and its font, while the
 * two sounds are looked up in the asset directory and not disposed here.
 */
public class Settings implements Screen {

    /**
     * Supplies the viewport, the preferences, the graphics pipeline used for the sliders, and the
     * screen switching called by the buttons.
     */
    private RootController root;
    private SpriteBatch batch;
    /**
     * Recreated by every show and set to null by hide; render and the page builders dereference
     * it, so they rely on show having run since the last hide.
     */
    private Stage stage;
    /**
     * Set by a tab click so that the following hide and show skip their sounds; show resets it to
     * false, so only one showing is silenced.
     */
    private boolean suppressPauseSound = false;

    /**
     * Starts as its own separately loaded copy of the controls image; show disposes that copy and
     * replaces it with the folderNameList entry for the current page.
     */
    private Texture background = new Texture(Gdx.files.internal("settings/settings_control.png"));
    private final Texture menuButtonTex = new Texture(Gdx.files.internal("menu_button.png"));
    private final Texture menuButtonHoverTex = new Texture(Gdx.files.internal("menu_button_hover.png"));
    private final Texture quitButtonTex = new Texture(Gdx.files.internal("quit_button.png"));
    private final Texture quitButtonHoverTex = new Texture(Gdx.files.internal("quit_button_hover.png"));

    private final Texture wasdButtonTex = new Texture(Gdx.files.internal("settings/wasd.png"));
    private final Texture wasdButtonHoverTex = new Texture(Gdx.files.internal("settings/wasd_toggled.png"));
    private final Texture arrowsButtonTex = new Texture(Gdx.files.internal("settings/arrows.png"));
    private final Texture arrowsButtonHoverTex = new Texture(Gdx.files.internal("settings/arrows_toggled.png"));
    private final Texture leftClickButtonTex = new Texture(Gdx.files.internal("settings/left_click.png"));
    private final Texture leftClickButtonHoverTex = new Texture(Gdx.files.internal("settings/left_click_toggled.png"));
    private final Texture rightClickButtonTex = new Texture(Gdx.files.internal("settings/right_click.png"));
    private final Texture rightClickButtonHoverTex = new Texture(Gdx.files.internal("settings/right_click_toggled.png"));
    /**
     * Used as the up image for all three key rebinding buttons, which have no checked or hover
     * image.
     */
    private final Texture dashButtonTex = new Texture(Gdx.files.internal("settings/key_rebinding.png"));

    private final Texture controlsButtonTex = new Texture(Gdx.files.internal("settings/controls_tab.png"));
    private final Texture controlsButtonHoverTex = new Texture(Gdx.files.internal("settings/controls_tab_toggled.png"));
    private final Texture audioButtonTex = new Texture(Gdx.files.internal("settings/audio_tab.png"));
    private final Texture audioButtonHoverTex = new Texture(Gdx.files.internal("settings/audio_tab_toggled.png"));
    private final Texture aboutButtonTex = new Texture(Gdx.files.internal("settings/about_tab.png"));
    private final Texture aboutButtonHoverTex = new Texture(Gdx.files.internal("settings/about_tab_toggled.png"));

    private final SoundEffect soundPause;
    private final SoundEffect soundUnpause;

    /**
     * Created only by firstSettingsPage; render writes to them only while settingsPage is 0, so
     * they are never touched when another page was built.
     */
    private Label dashKeyLabel;
    private Label pauseKeyLabel;
    private Label colorKeyLabel;

    /**
     * In buildMenu, 0 selects controls, 1 selects audio and any other value selects about; show
     * also uses it as an index into folderNameList, so only 0 to 2 are valid there.
     */
    private int settingsPage;

    /**
     * Page backgrounds in page order (controls, audio, about), so a page number maps directly to
     * its image.
     */
    private List<Texture> folderNameList;

    /**
     * Null until the first show; it is regenerated on each show and the previous font is disposed
     * first.
     */
    private BitmapFont displayFont;

    /**
     * Stores the root, the batch and the starting page, loads the three page backgrounds in the
     * order settingsPage indexes them, and fetches the pause and unpause sounds by name from the
     * asset directory.
     */
    public Settings(AssetDirectory assets, RootController newRoot, SpriteBatch spriteBatch,
                    int s_page) {
        root = newRoot;
        batch = spriteBatch;
        settingsPage = s_page;
        folderNameList = new ArrayList<>();
        folderNameList.add(new Texture(Gdx.files.internal("settings/settings_control.png")));
        folderNameList.add(new Texture(Gdx.files.internal("settings/settings_audio.png")));
        folderNameList.add(new Texture(Gdx.files.internal("settings/settings_about.png")));
        soundPause = assets.getEntry("pause", SoundEffect.class);
        soundUnpause = assets.getEntry("unpause", SoundEffect.class);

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

    /**
     * Releases the textures created at construction, the font if one was ever generated, the page
     * backgrounds, and any stage still held.
     */
    @Override
    public void dispose() {
        background.dispose();
        menuButtonTex.dispose();
        menuButtonHoverTex.dispose();
        quitButtonTex.dispose();
        quitButtonHoverTex.dispose();
        wasdButtonTex.dispose();
        wasdButtonHoverTex.dispose();
        arrowsButtonTex.dispose();
        arrowsButtonHoverTex.dispose();
        leftClickButtonTex.dispose();
        leftClickButtonHoverTex.dispose();
        rightClickButtonTex.dispose();
        rightClickButtonHoverTex.dispose();
        dashButtonTex.dispose();
        controlsButtonTex.dispose();
        controlsButtonHoverTex.dispose();
        audioButtonTex.dispose();
        audioButtonHoverTex.dispose();
        aboutButtonTex.dispose();
        aboutButtonHoverTex.dispose();
        if (displayFont != null) {
            displayFont.dispose();
        }
        for (Texture t : folderNameList) {
            t.dispose();
        }
        // hide() drops the stage, so it may already be gone.
        if (stage != null) {
            stage.dispose();
        }
    }

    @Override
    public void show() {
        // Plays the pause sound at 1.1 times the SFX volume, so an SFX volume of 0.5 gives 0.55,
        // unless a tab switch asked for silence.
        if (!suppressPauseSound) {
            SoundEffectManager sounds = SoundEffectManager.getInstance();
            sounds.play("pause", soundPause, 1.1f * getSFXVolume());
        }
        // Cleared right after the check so the next ordinary showing plays its sound again.
        suppressPauseSound = false;

        // A fresh 36-pixel white font with a 2-pixel border and linear filtering is built for each
        // showing.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("customfont.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 36;
        parameter.color = Color.WHITE;
        parameter.borderWidth = 2;
        parameter.borderColor = Color.valueOf("#6762D3");
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.hinting = FreeTypeFontGenerator.Hinting.Full;
        // Only the generated font is kept. The generator can be released as soon as the font
        // exists, and the font of the last showing with it.
        if (displayFont != null) {
            displayFont.dispose();
        }
        displayFont = generator.generateFont(parameter);
        generator.dispose();

        // The stage shares the screen's batch and the root viewport, so every size and padding
        // fraction in the layout code is a fraction of the world size.
        stage = new Stage(root.viewport, batch);
        // The stage takes input from here until hide clears the input processor.
        Gdx.input.setInputProcessor(stage);
        // The texture loaded with the screen gives way to the pages' own ones.
        if (!folderNameList.contains(background)) {
            background.dispose();
        }
        // settingsPage must be 0, 1 or 2 at this point, or the list lookup fails.
        background = folderNameList.get(settingsPage);

        // Called last because the page builders need both the new stage and the font generated
        // above.
        buildMenu();
    }

    /**
     * Plays the unpause sound at the same scaled volume as show, unless suppressPauseSound is set;
     * this method does not reset the flag, so the show that follows still sees it.
     */
    @Override
    public void hide() {
        if (!suppressPauseSound) {
            SoundEffectManager sounds = SoundEffectManager.getInstance();
            sounds.play("unpause", soundUnpause, 1.1f * getSFXVolume());
        }
        // Cancel any ongoing rebinding
        GameSettings.waitingForDashKey = false;
        GameSettings.waitingForPauseKey = false;
        GameSettings.waitingForColorKey = false;
        
        // Detaching input and dropping the stage means the old buttons stop reacting; the next
        // show builds a new stage.
        Gdx.input.setInputProcessor(null);
        stage = null;
    }

    @Override
    public void render(float delta) {

        // A return value of -1 means no binding was captured this frame; any other value means a
        // key was assigned, so all three bindings are written and flushed together.
        int key = GameSettings.updateKeyRebinding();
        if (key != -1){
            root.prefs.putInteger("dash", GameSettings.dashKey);
            root.prefs.putInteger("pause", GameSettings.pauseKey);
            root.prefs.putInteger("color", GameSettings.toggleColorKey);
            root.prefs.flush();
        }

        // The key labels are built and shown only on the controls page.
        if (settingsPage == 0) {
            if (GameSettings.waitingForDashKey) {
                dashKeyLabel.setText("PRESS ANY KEY");
            } else {
                // Key code 0 is shown as NONE instead of the name Input.Keys gives that code.
                if (GameSettings.dashKey == 0) {
                    dashKeyLabel.setText("NONE");
                } else {
                    dashKeyLabel.setText(Input.Keys.toString(GameSettings.dashKey));
                }
            }

            if (GameSettings.waitingForPauseKey) {
                pauseKeyLabel.setText("PRESS ANY KEY");
            } else {
                if (GameSettings.pauseKey == 0) {
                    pauseKeyLabel.setText("NONE");
                } else {
                    pauseKeyLabel.setText(Input.Keys.toString(GameSettings.pauseKey));
                }
            }

            if (GameSettings.waitingForColorKey) {
                colorKeyLabel.setText("PRESS ANY KEY");
            } else {
                if (GameSettings.toggleColorKey == 0) {
                    colorKeyLabel.setText("NONE");
                } else {
                    colorKeyLabel.setText(Input.Keys.toString(GameSettings.toggleColorKey));
                }
            }
        }

        // Clears to a dark blue so any part of the window the background does not cover has a
        // defined color.
        Gdx.gl.glClearColor(0, 0, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Draw background image
        batch.begin();

        // Stretched to the window size in pixels from Gdx.graphics, not to the viewport's world
        // size.
        batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // On the audio page the three sliders are first updated from input, then drawn in the same
        // batch pass as the background and on top of it.
        if (settingsPage == 1) {
            GameSettings.updateSlider(root.graphicsPipeline, root);
            GameSettings.updateMusicSlider(root.graphicsPipeline, root);
            GameSettings.updateSFXSlider(root.graphicsPipeline, root);
            root.graphicsPipeline.drawPaintTubes(batch);
            root.graphicsPipeline.drawVolumeSlider(batch);
            root.graphicsPipeline.drawMusicVolumeSlider(batch);
            root.graphicsPipeline.drawSFXVolumeSlider(batch);
        }

        // Ended before the stage draws, because the stage uses this same batch and begins it
        // itself.
        batch.end();

        // Draw UI elements
        stage.act();
        stage.draw();
    }


    /**
     * Adds the menu and quit buttons along the top edge and the tab column down the left, then
     * checks the tab matching settingsPage and adds that page's widgets. Each group gets its own
     * table filling the stage, so each group is aligned on its own.
     */
    private void buildMenu() {
        // Menu Button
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
                // Stopping the event keeps the click from reaching listeners on parent actors.
                event.stop();
                root.setScreen(root.mainMenu);
            }
        });

        // With a 1920 by 1080 world, this makes the button at least 240 by 70.2 units, inset 44.16
        // units from the left and 16.2 from the top.
        menuTable.add(menuButton).
                minSize(root.viewport.getWorldWidth() * 0.125f, root.viewport.getWorldHeight() * 0.065f).
                padLeft(root.viewport.getWorldWidth() * 0.023f).padTop(root.viewport.getWorldHeight() * 0.015f);


        // Quit Button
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
                // Quitting is left entirely to the root controller.
                root.quitGame();
            }
        });
        quitTable.add(quitButton).minSize(root.viewport.getWorldWidth() * 0.125f, root.viewport.getWorldHeight() * 0.065f).
                padRight(root.viewport.getWorldHeight() * 0.025f).padTop(root.viewport.getWorldHeight() * 0.015f);

        // Buttons for the left column (Control, Audio, About)
        Table tabTable = new Table();
        tabTable.setFillParent(true);
        tabTable.top().left();
        stage.addActor(tabTable);

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(controlsButtonTex);
        // Tabs use the checked image, not a hover image, to mark the active page.
        style.checked = new TextureRegionDrawable(controlsButtonHoverTex);
        Button controlsButton = new Button(style);
        controlsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                // Set before root.setScreen runs, so that if the call shows this screen again,
                // that showing builds the chosen page.
                settingsPage = 0;
                suppressPauseSound = true; // Don't play any sound as we are inside the settings menu
                root.setScreen(root.settings);
            }
        });
        // Each tab is at least 0.3 by 0.09 of the world, which is 576 by 97.2 in a 1920 by 1080
        // world, with 0.103 of the world height above each tab.
        tabTable.add(controlsButton).minSize(root.viewport.getWorldWidth() * 0.300f, root.viewport.getWorldHeight() * 0.090f).
                padLeft(root.viewport.getWorldWidth() * 0.018f).padTop(root.viewport.getWorldHeight() * 0.103f);

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(audioButtonTex);
        style.checked = new TextureRegionDrawable(audioButtonHoverTex);
        Button audioButton = new Button(style);
        audioButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                settingsPage = 1;
                suppressPauseSound = true; // Don't play any sound as we are inside the settings menu
                root.setScreen(root.settings);
            }
        });
        tabTable.add(audioButton).minSize(root.viewport.getWorldWidth() * 0.300f, root.viewport.getWorldHeight() * 0.090f).
                padTop(root.viewport.getWorldHeight() * 0.103f);

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(aboutButtonTex);
        style.checked = new TextureRegionDrawable(aboutButtonHoverTex);
        Button aboutButton = new Button(style);
        aboutButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                settingsPage = 2;
                suppressPauseSound = true; // Don't play any sound as we are inside the settings menu
                root.setScreen(root.settings);
            }
        });
        tabTable.add(aboutButton).minSize(root.viewport.getWorldWidth() * 0.300f, root.viewport.getWorldHeight() * 0.090f).
                padTop(root.viewport.getWorldHeight() * 0.103f);

        // The three buttons should act as a radio button group
        if (settingsPage == 0) {
            controlsButton.setChecked(true);
            audioButton.setChecked(false);
            aboutButton.setChecked(false);
            firstSettingsPage();
        } else if (settingsPage == 1) {
            controlsButton.setChecked(false);
            audioButton.setChecked(true);
            aboutButton.setChecked(false);
            secondSettingsPage();
        } else {
            controlsButton.setChecked(false);
            audioButton.setChecked(false);
            aboutButton.setChecked(true);
            thirdSettingsPage();
        }
    }

    /**
     * First settings page for inputs.
     */
    private void firstSettingsPage() {

        // The labels use the font generated in show, so this page can only be built after show has
        // made it.
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = displayFont;
        labelStyle.fontColor = Color.valueOf("#6762D3");

        Table movementTable = new Table();
        movementTable.setFillParent(true);
        movementTable.center().right();

        stage.addActor(movementTable);
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(wasdButtonTex);
        style.checked = new TextureRegionDrawable(wasdButtonHoverTex);
        Button wasdButton = new Button(style);

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(arrowsButtonTex);
        style.checked = new TextureRegionDrawable(arrowsButtonHoverTex);
        Button arrowsButton = new Button(style);

        // With both the minimum and maximum check count at 1, the group keeps exactly one movement
        // scheme selected at all times.
        ButtonGroup<Button> movementGroup = new ButtonGroup<>(wasdButton, arrowsButton);
        movementGroup.setMinCheckCount(1);
        movementGroup.setMaxCheckCount(1);
        // The initial state comes from GameSettings before any listener is attached, so setting it
        // here does not write preferences or run the conflict check.
        if (GameSettings.is_WASD) {
            wasdButton.setChecked(true);
        } else {
            arrowsButton.setChecked(true);
        }

        // When the group switches, both buttons fire a change event and only the newly checked one
        // acts. The preference is put here but not flushed here.
        wasdButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (wasdButton.isChecked()) {
                    GameSettings.is_WASD = true;
                    GameSettings.invalidateMovementConflicts();
                    root.prefs.putBoolean("wasd", true);
                }
            }
        });

        arrowsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (arrowsButton.isChecked()) {
                    GameSettings.is_WASD = false;
                    GameSettings.invalidateMovementConflicts();
                    root.prefs.putBoolean("wasd", false);
                }
            }
        });
        movementTable.add(wasdButton).
                minSize(root.viewport.getWorldWidth() * 0.164f, root.viewport.getWorldHeight() * 0.125f).
                padRight(root.viewport.getWorldWidth() * 0.01f).padBottom(root.viewport.getWorldHeight() * 0.15f);
        // The arrows button carries the larger right padding, 0.11 of the world width, which
        // places the pair away from the right edge.
        movementTable.add(arrowsButton).minSize(root.viewport.getWorldWidth() * 0.164f, root.viewport.getWorldHeight() * 0.125f).
                padRight(root.viewport.getWorldWidth() * 0.110f).padBottom(root.viewport.getWorldHeight() * 0.15f);

        Table clickTable = new Table();
        clickTable.setFillParent(true);
        clickTable.center().right();

        stage.addActor(clickTable);
        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(leftClickButtonTex);
        style.checked = new TextureRegionDrawable(leftClickButtonHoverTex);
        Button leftClick = new Button(style);

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(rightClickButtonTex);
        style.checked = new TextureRegionDrawable(rightClickButtonHoverTex);
        Button rightClick = new Button(style);

        ButtonGroup<Button> clickGroup = new ButtonGroup<>(leftClick, rightClick);
        clickGroup.setMinCheckCount(1);
        clickGroup.setMaxCheckCount(1);
        if (GameSettings.is_RightClick) {
            rightClick.setChecked(true);
        } else {
            leftClick.setChecked(true);
        }

        // Button attaches its own click handling in its constructor, before this listener, so
        // isChecked already shows the state after the click. If the click left the button
        // unchecked, it is checked again so one choice stays selected.
        leftClick.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (leftClick.isChecked()) {
                    GameSettings.is_RightClick = false;
                    root.prefs.putBoolean("click", false);
                } else {
                    leftClick.setChecked(true);
                }
            }
        });

        rightClick.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (rightClick.isChecked()) {
                    GameSettings.is_RightClick = true;
                    root.prefs.putBoolean("click", true);
                } else {
                    rightClick.setChecked(true);
                }
            }
        });
        clickTable.add(leftClick).
                minSize(root.viewport.getWorldWidth() * 0.164f, root.viewport.getWorldHeight() * 0.125f).
                padRight(root.viewport.getWorldWidth() * 0.01f).padTop(root.viewport.getWorldHeight() * 0.125f);
        clickTable.add(rightClick).
                minSize(root.viewport.getWorldWidth() * 0.164f, root.viewport.getWorldHeight() * 0.125f).
                padRight(root.viewport.getWorldWidth() * 0.110f).padTop(root.viewport.getWorldHeight() * 0.125f);


        // Labels start from Keys.toString; render then overwrites them every frame, including NONE
        // for code 0 and the prompt while a key is awaited.
        dashKeyLabel = new Label(Input.Keys.toString(GameSettings.dashKey), labelStyle);
        pauseKeyLabel = new Label(Input.Keys.toString(GameSettings.pauseKey), labelStyle);
        colorKeyLabel = new Label(Input.Keys.toString(GameSettings.toggleColorKey), labelStyle);
        dashKeyLabel.setAlignment(Align.center);
        pauseKeyLabel.setAlignment(Align.center);
        colorKeyLabel.setAlignment(Align.center);
        // Disabling touch lets clicks pass through the label to the button stacked beneath it.
        dashKeyLabel.setTouchable(Touchable.disabled);
        pauseKeyLabel.setTouchable(Touchable.disabled);
        colorKeyLabel.setTouchable(Touchable.disabled);

        Table keyTable = new Table();
        keyTable.setFillParent(true);
        keyTable.center().right();

        stage.addActor(keyTable);
        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(dashButtonTex);
        Button dashButton = new Button(style);
        dashButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                // Only one rebinding can wait at a time; a click while another key is pending is
                // ignored.
                if (!GameSettings.waitingForPauseKey && !GameSettings.waitingForColorKey) {
                GameSettings.waitingForDashKey = true;
                }
            }
        });
        // The Stack layers the label table over the button, and padTop 20 moves the text down
        // within the button image.
        Stack keyStack = new Stack();
        keyStack.add(dashButton);
        Table keyLabelTable = new Table();
        keyLabelTable.setFillParent(false);
        keyLabelTable.add(dashKeyLabel).padTop(20);
        keyStack.add(keyLabelTable);

        // The first row is pushed down by 0.575 of the world height, which is 621 units at a
        // height of 1080; the later rows follow with 0.02 of the height between them.
        keyTable.add(keyStack).minSize(root.viewport.getWorldWidth() * 0.337f, root.viewport.getWorldHeight() * 0.080f).
                padRight(root.viewport.getWorldWidth() * 0.11080f).padTop(root.viewport.getWorldHeight() * 0.575f);
        keyTable.row();

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(dashButtonTex);
        // The color key row is placed second, between the dash and pause rows, while the labels
        // keep their own names.
        Button colorButton = new Button(style);
        colorButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                if (!GameSettings.waitingForPauseKey && !GameSettings.waitingForDashKey) {
                GameSettings.waitingForColorKey = true;
                }
            }
        });
        keyStack = new Stack();
        keyStack.add(colorButton);
        keyLabelTable = new Table();
        keyLabelTable.setFillParent(false);
        keyLabelTable.add(colorKeyLabel).padTop(20);
        keyStack.add(keyLabelTable);

        keyTable.add(keyStack).minSize(root.viewport.getWorldWidth() * 0.337f, root.viewport.getWorldHeight() * 0.080f).
                padRight(root.viewport.getWorldWidth() * 0.11080f).padTop(root.viewport.getWorldHeight() * 0.020f);
        keyTable.row();

        style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(dashButtonTex);
        Button pauseButton = new Button(style);
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
                // The same single-wait rule as the other two key buttons, checking the dash and
                // color flags.
                if (!GameSettings.waitingForDashKey && !GameSettings.waitingForColorKey) {
                    GameSettings.waitingForPauseKey = true;
                }
            }
        });
        keyStack = new Stack();
        keyStack.add(pauseButton);
        keyLabelTable = new Table();
        keyLabelTable.setFillParent(false);
        keyLabelTable.add(pauseKeyLabel).padTop(20);
        keyStack.add(keyLabelTable);

        keyTable.add(keyStack).minSize(root.viewport.getWorldWidth() * 0.337f, root.viewport.getWorldHeight() * 0.080f).
                padRight(root.viewport.getWorldWidth() * 0.11080f).padTop(root.viewport.getWorldHeight() * 0.020f);
    }

    /**
     * Second settings page for audio.
     */
    private void secondSettingsPage() {
        // Create invisible actor for slider interaction
        // Sync slider with loaded preference (convert 0-100 to 0.0-1.0)
        root.graphicsPipeline.syncSliderToVolume(root.prefs.getFloat("master_volume") / 100f);
        // The stored volume runs from 0 to 100 and is scaled to 0 to 1, so 75 becomes 0.75. The
        // slider itself is updated and drawn in render; this actor only spans its area, with 10
        // units added above and below.
        Actor sliderActor = new Actor();
        sliderActor.setBounds(
            root.graphicsPipeline.getSliderX(), 
            root.graphicsPipeline.getSliderY() - 10f, 
            root.graphicsPipeline.getSliderWidth(), 
            root.graphicsPipeline.getSliderHeight() + 20f // Add padding for easier clicking
        );
        stage.addActor(sliderActor);
        
        // Music Volume Slider
        root.graphicsPipeline.syncMusicSliderToVolume(root.prefs.getFloat("music_volume") / 100f);
        // Music slider: converted and sized the same way as the master slider, using the music
        // slider's own position and preference.
        Actor sliderActorMusic = new Actor();
        sliderActorMusic.setBounds(
            root.graphicsPipeline.getMusicSliderX(), 
            root.graphicsPipeline.getMusicSliderY() - 10f, 
            root.graphicsPipeline.getMusicSliderWidth(), 
            root.graphicsPipeline.getMusicSliderHeight() + 20f
        );
        stage.addActor(sliderActorMusic);
        
        // SFX Volume Slider
        root.graphicsPipeline.syncSFXSliderToVolume(root.prefs.getFloat("sfx_volume") / 100f);
        // SFX slider: handled the same way, so its stored value matches what getSFXVolume later
        // returns only if both are kept in step elsewhere.
        Actor sliderActorSFX = new Actor();
        sliderActorSFX.setBounds(
            root.graphicsPipeline.getSFXSliderX(), 
            root.graphicsPipeline.getSFXSliderY() - 10f, 
            root.graphicsPipeline.getSFXSliderWidth(), 
            root.graphicsPipeline.getSFXSliderHeight() + 20f
        );
        stage.addActor(sliderActorSFX);
    }

    /**
     * The about page adds no actors; its content is only its background image from folderNameList.
     */
    private void thirdSettingsPage() {
    }

    /**
     * Set the SFX volume level.
     *
     * @param volume Volume level
     */
    public void setSFXVolume(float volume) {
        // Delegates to the GameSettings singleton, which holds the value read when the pause and
        // unpause sounds are played.
        GameSettings.getInstance().setSfxVolume(volume);
    }

    /**
     * Get the current SFX volume level.
     *
     * @return SFX volume level
     */
    public float getSFXVolume() {
        // Read in show and hide and multiplied by 1.1 to set the pause and unpause volume.
        return GameSettings.getInstance().getSfxVolume();
    }

}
