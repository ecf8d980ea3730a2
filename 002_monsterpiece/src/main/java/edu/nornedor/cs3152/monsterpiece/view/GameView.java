/*
 * Draws the gameplay screen, the level-end summary, the settings sliders, the tutorial overlays
 * and shader-based effects onto a SpriteBatch supplied by the caller. Fixed textures are created
 * as fields when the view is built, while animated sprite sheets are read from the "animations"
 * JSON by loadAssets and looked up by "entity:animation" keys. renderLevel draws one gameplay
 * frame from back to front, and along the way renderBoard, renderPlayer, renderEnemies and
 * renderHearts cache the board, player, last sprite, enemies and heart count. updateVFX and
 * renderVFX read those caches, so they depend on earlier renderLevel calls having filled them.
 * Screen transitions capture a frame with updateTransition and play it back with renderTransition,
 * while the flash timers and slider values are state that callers poll and set.
 */
package edu.nornedor.cs3152.monsterpiece.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.controller.BoardController;
import edu.nornedor.cs3152.monsterpiece.controller.GameplayController;
import edu.nornedor.cs3152.monsterpiece.model.BucketModel;
import edu.nornedor.cs3152.monsterpiece.model.EntityModel;
import edu.nornedor.cs3152.monsterpiece.model.PaintbrushModel;
import edu.nornedor.cs3152.monsterpiece.model.PlayerModel;
import edu.nornedor.cs3152.monsterpiece.model.ReticleModel;
import edu.nornedor.cs3152.monsterpiece.model.StampModel;
import edu.nornedor.cs3152.monsterpiece.model.TileModel;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameView {
    private Viewport viewport;
    /**
     * Sprite sheets keyed "entity:animation" (for example "misc:tile_edge"), filled by loadAssets
     * and read through sheet() or directly with get().
     */
    private final Map<String, SpriteSheet> sheets = new HashMap<>();
    /**
     * Backing textures for the sheets, stored under the same keys as the sheets map.
     */
    private final Map<String, Texture>     textures = new HashMap<>();
	//Tile textures
	Texture tileTexture = new Texture("gameplay/canvas.png");
	Texture groundTexture = new Texture("gameplay/newtile.png");

    Texture walls = new Texture("gameplay/tileset.png");

    /**
     * Sixteen 25-pixel wall pieces cut from the tileset in the constructor; wallTypeToIndex gives
     * the slot for each wall type.
     */
    TextureRegion[] wallTextures = new TextureRegion[16];
	Texture highlightTileTexture = new Texture("gameplay/blankHighlightTile.png");
	Texture splatterHighlightTexture = new Texture("gameplay/splatterHighlightTile.png");

	//Level text
	Texture[] leftLevelNumber = new Texture[10];
	Texture[] rightLevelNumber = new Texture[10];


	//Untextured tiles for the fitted canvas preview
	Texture untexturedTileTexture = new Texture("untextured/ground.png");
	Texture untexturedBlueTexture = new Texture("untextured/blue.png");
	Texture untexturedYellowTexture = new Texture("untextured/yellow.png");
	Texture untexturedRedTexture = new Texture("untextured/red.png");
	Texture untexturedGlitchTexture = new Texture("untextured/glitch.png");
	Texture untexturedWallTexture= new Texture("untextured/walls.png");
	Texture untexturedCanvasTexture= new Texture("untextured/canvas.png");

	//Hearts display
	Texture hearts_3 = new Texture("gameplay/3hearts.png");
	Texture hearts_2 = new Texture("gameplay/2hearts.png");
	Texture hearts_1 = new Texture("gameplay/1heart.png");
	Texture hearts_0 = new Texture("gameplay/0hearts.png");

	TextureRegion star = new TextureRegion(new Texture("gameplay/star.png"));
	TextureRegion no_star = new TextureRegion(new Texture("gameplay/no_star.png"));

	// Paint droplet equipped display
	Texture red_equipped = new Texture("gameplay/red_equipped.png");
	Texture blue_equipped = new Texture("gameplay/blue_equipped.png");
	Texture yellow_equipped = new Texture("gameplay/yellow_equipped.png");

	/**
	 * Indexed by heart count, so slot 0 is the empty display and slot 3 is full. The four hearts
	 * fields it reads are declared above, because instance initializers run in declaration order.
	 */
	Texture[] heart_textures = { hearts_0, hearts_1, hearts_2, hearts_3};

	// Pouncer preview
	Texture pouncerNextTexture = new Texture("gameplay/pouncer_next.png");

	// Paintbrush preview
	Texture paintbrushNextTexture = new Texture("gameplay/paintbrush_next.png");

	// Bucket preview
	Texture bucketNextTexture = new Texture("gameplay/bucket_next.png");

	Texture blank_progress = new Texture("gameplay/blank_progress.png");

	/**
	 * Shared region over the progress bar texture; renderStars resets its bounds on every call
	 * before drawing it.
	 */
	TextureRegion barRegion = new TextureRegion(blank_progress);

	//Player Cursor
	Texture ArrowUI = new Texture("gameplay/arrow.png");
	//End of level star display
	Texture onestar  = new Texture(Gdx.files.internal("level_end/one_star.png"));
	Texture twostar  = new Texture(Gdx.files.internal("level_end/two_stars.png"));
	Texture threestar   = new Texture(Gdx.files.internal("level_end/three_stars.png"));

	//Locked color overlays
	Texture red_lock = new Texture("gameplay/red_lock.png");
	Texture blue_lock = new Texture("gameplay/blue_lock.png");
	Texture yellow_lock = new Texture("gameplay/yellow_lock.png");
	//Stamp reticle
	Texture stampReticleTex = new Texture("gameplay/pouncerreticle.png");
	/**
	 * A 1x1 white texture built from a Pixmap in loadAssets rather than loaded from a file.
	 */
	Texture whitePixel;
	Texture uiLayoutTexture = new Texture("gameplay/uilayout.png");

	//Level end text
	Texture level_text = new Texture("level_end/levels_text.png");
	Texture best_text = new Texture("level_end/best.png");
	Texture time_text = new Texture("level_end/time.png");
	Texture area_text = new Texture("level_end/area.png");

	//Level start text
	Texture tutorial_1 = new Texture("tutorial_overlay/tutorial_1.png");
	Texture tutorial_12 = new Texture("tutorial_overlay/tutorial_1.2.png");
	Texture tutorial_13 = new Texture("tutorial_overlay/tutorial_1.3.png");
	Texture tutorial_2 = new Texture("tutorial_overlay/tutorial_2.png");
	Texture tutorial_22 = new Texture("tutorial_overlay/tutorial_2.2.png");
	Texture tutorial_3 = new Texture("tutorial_overlay/tutorial_3.png");
	Texture tutorial_4 = new Texture("tutorial_overlay/tutorial_4.png");
	Texture tutorial_42 = new Texture("tutorial_overlay/tutorial_4.2.png");
	Texture tutorial_5 = new Texture("tutorial_overlay/tutorial_5.png");
	Texture tutorial_52 = new Texture("tutorial_overlay/tutorial_5.2.png");
	Texture tutorial_53 = new Texture("tutorial_overlay/tutorial_5.3.png");
	Texture tutorial_6 = new Texture("tutorial_overlay/tutorial_6.png");
	Texture tutorial_62 = new Texture("tutorial_overlay/tutorial_6.2.png");
	Texture tutorial_7 = new Texture("tutorial_overlay/tutorial_7.png");
	Texture tutorial_72 = new Texture("tutorial_overlay/tutorial_7.2.png");
	Texture tutorial_13_ = new Texture("tutorial_overlay/tutorial_13.png");
	Texture tutorial_132 = new Texture("tutorial_overlay/tutorial_13.2.png");
	Texture tutorial_133 = new Texture("tutorial_overlay/tutorial_13.3.png");

	// Game over flash
	private boolean gameOverFlash = false;
	private float lossFlashTimer = 0f;
	private static final float LOSS_FLASH_DURATION = 1.5f;

	// Win flash
	private boolean  levelWonFlash = false;
	private float    wonFlashTimer = 0f;
	/**
	 * Length of the win flash in seconds, exposed through getWonFlashDuration for callers that
	 * start the timer.
	 */
	private static final float WON_FLASH_DURATION = 3.95f;

	/**
	 * Scratch matrix that every rotated or scaled draw overwrites through
	 * SpriteBatch.computeTransform just before using it, so it holds nothing between draws.
	 */
	Affine2 transform = new Affine2();

	/**
	 * Base world size of an entity sprite. Enemies and spawn effects draw at this size, the player
	 * and charge indicator at three times it, and whack particles at five times it.
	 */
	private final int ENTITY_SIZE = 46;
	//font for timer display
	FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("customfont.ttf"));
	FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
	/**
	 * The generator and parameter above are initialized first, so the font is built here, before
	 * the constructor body disposes the generator.
	 */
	BitmapFont displayFont = generator.generateFont(parameter);

	// Number sprites for level end screen
	private Texture numberSheet;
    /**
     * Gray digit glyphs 0 to 9 for the level number on the end screen, indexed by digit value.
     */
    private TextureRegion[] digits;
	/**
	 * Larger white digit glyphs, indexed by digit value, used by drawTime and drawPercent.
	 */
	private TextureRegion[] white_digits;

	// Dash afterimage data
	private final ArrayList<PosVector2> playerAfterimagePositions = new ArrayList<>();
	private final ArrayList<Float> playerAfterimageLifespans = new ArrayList<>();
	private final ArrayList<SpriteSheet> playerAfterimageSprites = new ArrayList<>();

	/**
	 * Set at the end of renderPlayer and read by updateVFX and renderVFX. It stays null until
	 * renderPlayer first draws the player.
	 */
	private PlayerModel cachedPlayer;
	/**
	 * The sheet renderPlayer last drew, copied into a new afterimage while the player dashes.
	 */
	private SpriteSheet cachedAfterimageSprite;

	/**
	 * Interval in seconds between visibility toggles while the player is in the ATTACKED state.
	 */
	private final float PLAYER_DAMAGE_FLASH_TIME = .06f;
	private float playerDamageFlashTimer = 0f;

	/**
	 * Heart count clamped to at least 0 by renderHearts. updatePlayerDamageVFXData only forces the
	 * player visible again while this is nonzero.
	 */
	private int cachedHearts;

	/**
	 * Enemy list from the last renderEnemies call, walked by renderEnemySpawnVFX during renderVFX.
	 */
	private List<EntityModel> cachedEnemies;
	/**
	 * Board from the last renderBoard call, used by the VFX passes to convert world positions to
	 * render positions.
	 */
	private BoardController cachedBoard;



    /**
     * Captured image of the gameplay screen that renderTransition plays back; null when no
     * transition is running.
     */
    private TextureRegion frozenFrame;

	/**
	 * Raised by queueTransition and consumed by the next updateTransition call, which captures the
	 * frame and lowers it.
	 */
	private boolean screenTransitionFlag;
	private float SCREEN_TRANSITION_TIME = 0.75f;
	private float screenTransitionTimer = 0f;

	/**
	 * Only marks the transition as wanted; nothing is captured until updateTransition runs with a
	 * batch and the gameplay controller.
	 */
	public void queueTransition() {
		this.screenTransitionFlag = true;
	}




    /**
     * Builds the view for the given viewport. The field initializers above have already created
     * the fixed textures and font by the time this body runs.
     */
    public GameView(Viewport port) {
        // The timer font is made, so its generator is released
        generator.dispose();
        displayFont.getData().setScale(1.5f); // Make it slightly bigger to read easily
		viewport = port;
		// Loads ten left-digit and ten right-digit overlays, so drawUILayout can show level
		// numbers 0 to 99 as a tens texture plus a units texture.
		for (int i = 0; i < 10; i++){
			leftLevelNumber[i] = new Texture("gameplay/level_left_" + Integer.toString(i) + ".png");
			rightLevelNumber[i] = new Texture("gameplay/level_right_" + Integer.toString(i) + ".png");
		}

        // Cuts a 4 by 4 grid of 25-pixel cells from the tileset, starting at y = 75. The slot is
        // row * 4 + column, so the cell at x = 50, y = 125 is row 2, column 2, slot 10, which
        // wallTypeToIndex gives BIG_MID_MID.
        int i = 0;
        for (int y = 75; y < 175; y+=25) {
            for (int x = 0; x < 100; x+=25) {
                wallTextures[i] = new TextureRegion(walls, x, y, 25, 25);
                i++;
            }
        }


		// Splits the gray number sheet into 10 by 14 pixel cells and keeps the first row.
		// drawNumber indexes the glyphs by the digit's character minus '0', so the row must hold 0
		// to 9 in that order.
		numberSheet = new Texture(Gdx.files.internal("gray_numbers.png"));
		TextureRegion[][] tmp = TextureRegion.split(numberSheet, 10, 14);

		digits = new TextureRegion[10];
		for(int k = 0; k < 10; k++){
			digits[k] = tmp[0][k];
		}
			// The same split for the white number sheet, with 15 by 21 pixel cells.
			numberSheet = new Texture(Gdx.files.internal("white_numbers.png"));
			tmp = TextureRegion.split(numberSheet, 15, 21);

			white_digits = new TextureRegion[10];
			for(int k = 0; k < 10; k++){
				white_digits[k] = tmp[0][k];
			}

    }

	/* -------- ASSET LOADING -------- */
	/**
	 * Loads ALL textures referenced in {@code animations.json}.
	 *
	 * <p>Every texture is registered by its key ({@code entity:animation}).
	 * Files that fail to load are logged and skipped.
	 */
	public void loadAssets(AssetDirectory assets) {
		// Each top-level JSON entry is an entity whose children are animations with a "file" and a
		// "cols" field. Each child becomes a one-row sheet stored under "entity:animation".
		JsonValue animJson = assets.getEntry("animations", JsonValue.class);
		for (JsonValue entity : animJson) {
			// The "misc" group is skipped here and handled below, because its entries may carry a
			// "rows" field and tile_edge needs its own handling.
			if (entity.name().equals("misc")) continue;
			String entityName = entity.name();
			for (JsonValue anim : entity) {
				String animKey = anim.name();
				String file    = anim.getString("file");
				int    cols    = anim.getInt("cols");
				// Each entry is loaded in its own try block, so one bad file is logged and the
				// rest still load. A sheet that failed here later makes sheet() throw, while
				// callers that use sheets.get simply skip that draw.
				try {
					Texture tex = new Texture(file);
					textures.put(entityName + ":" + animKey, tex);
					sheets.put(entityName + ":" + animKey, new SpriteSheet(tex, 1, cols));
				} catch (Exception e) {
					System.out.println("FAILED: " + entityName + ":" + animKey + " <- " + file + " | " + e.getMessage());
				}
			}
		}

		JsonValue misc = animJson.get("misc");
		if (misc != null) {
			// tile_edge reads both "rows" and "cols" with no default. If the entry or either field
			// is absent, the exception lands in the catch below and is only logged.
			JsonValue tileEdge = misc.get("tile_edge");
			{
				try {
					Texture tex = new Texture(tileEdge.getString("file"));
					int cols = tileEdge.getInt("cols");
					int rows = tileEdge.getInt("rows");
					textures.put("misc:tile_edge",  tex);
					sheets.put( "misc:tile_edge",  new SpriteSheet(tex, rows, cols));

				} catch (Exception e) {
					System.out.println("FAILED: misc:tile_edge | " + e.getMessage());
				}
			}

			// The remaining misc entries use "rows" when it is present and fall back to a single
			// row, stored under "misc:" plus the entry name.
			for (JsonValue miscEntry : misc) {
				if (miscEntry.name().equals("tile_edge")) continue;
				String animKey = miscEntry.name();
				try {
					Texture tex = new Texture(miscEntry.getString("file"));
					int cols = miscEntry.getInt("cols");
					int rows = miscEntry.has("rows") ? miscEntry.getInt("rows") : 1;
					textures.put("misc:" + animKey, tex);
					sheets.put("misc:" + animKey, new SpriteSheet(tex, rows, cols));
				} catch (Exception e) {
					System.out.println("FAILED: misc:" + animKey + " | " + e.getMessage());
				}
			}
		}
		// Programmatic 1x1 white texture
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		whitePixel = new Texture(pixmap);
		pixmap.dispose();
	}

	/**
	 * Returns the {@link SpriteSheet} for {@code entity:a_b_c}.
	 * Throws if it does not exist so missing assets are caught immediately.
	 *
	 * @param entity    entity namespace — {@code "player"}, {@code "stamp"}, etc.
	 * @param animParts one or more state/direction/color parts joined with {@code _}
	 */
	private SpriteSheet sheet(String entity, String... animParts) {
		// Joins the parts with underscores, so sheet("player", "walk", dirKey, colorKey) looks up
		// "player:walk_" + dirKey + "_" + colorKey.
		String key = entity + ":" + String.join("_", animParts);
		SpriteSheet s = sheets.get(key);
		if (s == null) {
			throw new RuntimeException("Missing spritesheet: " + key);
		}
		return s;
	}

	/**
	 * Converts a {@link GameplayController.Colors} color to its lowercase string key
	 * used in animation keys: {@code "red"}, {@code "blue"}, or {@code "yellow"}.
	 */
	private String colorToKey(GameplayController.Colors color) {
		// Sheets exist only for the three primary colors, so a null color and any other value,
		// such as GREEN or BLANK, fall back to the red sheets.
		if (color == null) return "red";
		return switch (color) {
			case RED    -> "red";
			case BLUE   -> "blue";
			case YELLOW -> "yellow";
			default     -> "red";
		};
	}

	// Converts the GameplayController's color enum into the game view's color scheme
	public static Color getCorrespondingColor(GameplayController.Colors color) {
		// Gives the display tint for a paint color. Null and BLANK return the shared Color.WHITE
		// constant, and any value not listed returns Color.BLACK, so a caller that changes the
		// alpha must cpy() the result first. Each listed color builds a new Color.
		if (color == null) {
			return Color.WHITE;
		}
		switch (color) {
			case RED:   return new Color(1f, 0.4745098f, 0.64705884f, 1);
			case BLUE:  return new Color(0.3137255f, 0.47058824f, 0.9764706f, 1);
			case YELLOW: return new Color(0.9882353f, 0.94509804f, 0.50980395f, 1);
			case BLANK: return Color.WHITE;
			case GREEN: return new Color(0.47058824f, 0.7372549f, 0.f, 1);
			case ORANGE: return new Color(1f, 0.6117647f, 0.09411765f, 1);
			case PURPLE: return new Color(0.5411765f, 0.3137255f, 0.99607843f, 1);
			default: return Color.BLACK;
		}
	}


    /**
     * Maps a wall type to its slot in wallTextures, following the row-major grid cut in the
     * constructor, where rows run top, mid and bottom. NOT_WALL and any unlisted type return -1,
     * which is not a valid slot.
     */
    private int wallTypeToIndex(TileModel.WallType type) {
        return switch (type) {
            case NOT_WALL -> -1;
            case SINGLE -> 0;
            case LONG_LEFT -> 1;
            case LONG_MID -> 2;
            case LONG_RIGHT -> 3;
            case TALL_TOP -> 4;
            case BIG_TOP_LEFT -> 5;
            case BIG_TOP_MID -> 6;
            case BIG_TOP_RIGHT -> 7;
            case TALL_MID -> 8;
            case BIG_MID_LEFT -> 9;
            case BIG_MID_MID -> 10;
            case BIG_MID_RIGHT -> 11;
            case TALL_BOTT -> 12;
            case BIG_BOTT_LEFT -> 13;
            case BIG_BOTT_MID -> 14;
            case BIG_BOTT_RIGHT -> 15;
            default -> -1;
        };
    }

    /**
     * Draws the board in layered passes: ground everywhere, then canvas and spawn tiles, then
     * walls, then entity highlights, splatter previews and mismatch markers. Each later pass draws
     * over the earlier ones, and the board is cached at the end for the VFX passes.
     */
    public void renderBoard(BoardController board, PlayerModel playerModel, ArrayList<EntityModel> enemyModels, int whackLevel, DirVector2 whackDir, SpriteBatch batch, boolean hasGameStarted, GameplayController controller) {
        int numRows = board.getNumRows();
        int numCols = board.getNumColumns();
		SpriteSheet edgeSheet = sheets.get("misc:tile_edge");
		// Each edge animation step moves four frames along the edge sheet, so step 3 adds 12 to
		// the frame index.
		int edgeCol = board.getEdgeAnimationFrame()*4;
		float tileScreenSize = board.getTileLength();
        // The ground goes under every cell first, so the gaps left by shrunken tiles in the next
        // passes show ground instead of the background.
        for(int i = 0; i < numRows; i++){
            for(int j = 0; j < numCols; j++) {
                PosVector2 pos = new PosVector2(i, j);
                Vector2 drawPos = board.boardPosToRenderPos(pos);
                float baseX = drawPos.x;
                float baseY = drawPos.y;
                batch.draw(groundTexture, baseX, baseY, tileScreenSize, tileScreenSize);
            }
        }

        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numCols; j++) {
                PosVector2 pos = new PosVector2(i, j);
                TileModel tile = board.getTile(pos);

                float tileScale = tile.getScale();

                float scaledSize = tileScreenSize * tileScale;
                // Keeps a shrunken tile centred in its cell. With a 40-unit cell and scale 0.5,
                // scaledSize is 20 and the tile is drawn 10 units in from each edge.
                float offset = (tileScreenSize - scaledSize) / 2;
                Vector2 renderPos = board.boardPosToRenderPos(pos);
                float drawX = renderPos.x;
                float drawY = renderPos.y;
                // Only cells that are neither ground nor wall get a tile here. Canvas cells are
                // tinted with their current paint color, and spawn cells play a glitch animation.
                if(!tile.isGround() && !tile.isWall()) {
					if(tile.isCanvas()) {
                		batch.setColor(getCorrespondingColor(tile.getTileColor()));

                		batch.draw(tileTexture, drawX, drawY, tileScreenSize, tileScreenSize);

						// Draw tile edge animation based on map connectivity
						Vector2 sheetOffset = board.getTileSheetMap().get(pos);
						if (edgeSheet != null && sheetOffset != null) {
							// The frame index is the map offset's x times 40, plus its y, plus the
							// animation step. An offset of (1, 2) at animation step 3 gives 40 + 2
							// + 12 = 54.
							int frameIndex = ((int) sheetOffset.x * 40) + ((int) sheetOffset.y) + edgeCol;
							edgeSheet.setFrame(frameIndex);
							batch.setColor(Color.WHITE);
							batch.draw(edgeSheet, drawX, drawY, tileScreenSize, tileScreenSize);

						}
                		batch.setColor(Color.WHITE);
					} else if(tile.isSpawn()) {
						String glitchKey;
						TileModel.GlitchState glitchState = tile.getGlitchState();
						// INDICATING, SPAWNING and FADING have their own sheets. Any other state
						// uses a numbered inactive sheet, so glitch index 0 selects
						// "glitch:inactive_1".
						glitchKey = switch (glitchState) {
							case INDICATING -> "glitch:indicating";
							case SPAWNING -> "glitch:spawning";
							case FADING -> "glitch:fading";
							default -> "glitch:inactive_" + (tile.getGlitchIndex() + 1);

						};
						SpriteSheet glitchSheet = sheets.get(glitchKey);
						if (glitchSheet != null) {
							glitchSheet.setFrame(tile.getGlitchAnimationFrame());
							batch.setColor(Color.WHITE);
							batch.draw(glitchSheet, drawX + offset, drawY + offset, scaledSize, scaledSize);
						}
                    }
                    batch.setColor(Color.WHITE);

                    // A sealed cell gets a pink highlight over its tile and the tint goes back to
                    // white before the next cell.
                    if (tile.getSealed()) {
                        batch.setColor(Color.PINK);
                        batch.draw (highlightTileTexture, drawX, drawY, tileScreenSize, tileScreenSize);
                        batch.setColor (Color.WHITE);
                    }
                }

            }
        }

        // Walls are drawn in their own pass after every floor tile, so a wall piece is never
        // covered by a neighbouring tile from the earlier pass.
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numCols; j++) {
                PosVector2 pos = new PosVector2(i, j);
                Vector2    drawPos = board.boardPosToRenderPos (pos);
                TileModel tile = board.getTile(pos);
                if(tile.isWall()) {
                    float baseX = drawPos.x;
                    float baseY = drawPos.y;

                    float scaledSize = tileScreenSize * tile.getScale();
                    float offset = (tileScreenSize - scaledSize) / 2;

                    TextureRegion t = wallTextures[wallTypeToIndex(tile.getWallType())];
                    batch.draw(t, baseX + offset, baseY + offset, scaledSize, scaledSize);

                }
            }
        }

        // The tile under the player and under each enemy gets a highlight in that entity's color,
        // but only once the game has started. The player's highlight is left out while the player
        // is hidden.
        if(hasGameStarted) {
			if (playerModel.getRender()) {
				batch.setColor(getCorrespondingColor(playerModel.getColor()));

				Vector2 highlightDrawPos = board.boardPosToRenderPos(playerModel.getBoardPos(board));

				batch.draw(highlightTileTexture, highlightDrawPos.x, highlightDrawPos.y, tileScreenSize, tileScreenSize);
			}
            for(EntityModel spr : enemyModels) {
                Vector2 enemyHighlightDrawPos = board.boardPosToRenderPos(spr.getBoardPos(board));

				batch.setColor(getCorrespondingColor(spr.getColor()));

                batch.draw(highlightTileTexture, enemyHighlightDrawPos.x, enemyHighlightDrawPos.y, tileScreenSize, tileScreenSize);

            }
        }

		// Splatter previews and mismatch markers are hidden during both win states.
		if (playerModel.getPlayerState() != PlayerModel.PlayerState.WIN_LOOP && playerModel.getPlayerState() != PlayerModel.PlayerState.WIN_TRANSITION) {
			if(playerModel.getRender()) {
				// When charged, every enemy in whack range gets its splatter preview. Otherwise
				// only the single closest enemy in range gets one.
				if (playerModel.getHasCharged()) {
					// If player is charged, splatter around ALL enemies
					for (EntityModel enemy : enemyModels) {
						// filter out enemies that aren't in range
						if (!controller.isEnemyInWhackRange(enemy)) continue;
						// The color is copied before its alpha is set to half, because
						// getCorrespondingColor can return the shared Color.WHITE constant.
						Color c = getCorrespondingColor(enemy.getColor()).cpy();
						c.a = 0.5f;
						batch.setColor(c);
						PosVector2 enemyPos = enemy.getBoardPos(board);
						List<DirVector2> offsets = enemy.getSplatteredTiles(whackLevel, whackDir);
						for (DirVector2 offset : offsets) {
							// Each offset is applied to a copy of the enemy's cell. A splatter
							// cell is drawn only if it lies inside the board and
							// controller.isWallInBetween finds no wall between it and the enemy.
							PosVector2 splatterTile = enemyPos.cpy().moveInDir(offset);
							if (splatterTile.x >= 0
									&& splatterTile.x < board.getNumRows()
									&& splatterTile.y >= 0
									&& splatterTile.y < board.getNumColumns()
									&& !controller.isWallInBetween(splatterTile, enemyPos)
							) {
								batch.draw(tileTexture,
										board.boardPosToRenderPos(splatterTile).x, board.boardPosToRenderPos(splatterTile).y,
										tileScreenSize, tileScreenSize
								);
							}
						}
					}
				} else {
					// If player isn't charged, splatter around only the closest enemy that is in range
					EntityModel closestEnemy = null;
					// Picks the closest enemy by board-cell distance to the player. The comparison
					// is strict, so on a tie the enemy earlier in the list wins. If no enemy is in
					// range, nothing is drawn.
					float closestDist = Float.MAX_VALUE;
					for (EntityModel enemy : enemyModels) {
						// filter out enemies that aren't in range
						if (!controller.isEnemyInWhackRange(enemy)) continue;
						float dist = enemy.getBoardPos(board).dst(playerModel.getBoardPos(board));
						if (dist < closestDist) {
							closestDist = dist;
							closestEnemy = enemy;
						}
					}
					if (closestEnemy != null) {
						Color c = getCorrespondingColor(closestEnemy.getColor()).cpy();
						c.a = 0.5f;
						batch.setColor(c);
						PosVector2 enemyPos = closestEnemy.getBoardPos(board);
						List<DirVector2> offsets = closestEnemy.getSplatteredTiles(whackLevel, whackDir);
						for (DirVector2 offset : offsets) {
							PosVector2 splatterTile = enemyPos.cpy().moveInDir(offset);
							if (splatterTile.x >= 0
									&& splatterTile.x < board.getNumRows()
									&& splatterTile.y >= 0
									&& splatterTile.y < board.getNumColumns()
									&& !controller.isWallInBetween(splatterTile, enemyPos)
							) {
								batch.draw(tileTexture,
										board.boardPosToRenderPos(splatterTile).x, board.boardPosToRenderPos(splatterTile).y,
										tileScreenSize, tileScreenSize
								);
							}
						}
					}
				}
				batch.setColor(Color.WHITE);
			}

			// Marks every cell whose current color differs from its target color with the splatter
			// highlight, tinted with the target color. Cells already painted correctly get no
			// marker.
			for (int i = 0; i < numRows; i++) {
				for (int j = 0; j < numCols; j++) {
					PosVector2 pos = new PosVector2(i, j);
					TileModel t = board.getTile(pos);
					if (t.getCorrectColor() != t.getTileColor()) {
						Vector2 drawPos = board.boardPosToRenderPos(pos);
						batch.setColor(getCorrespondingColor(t.getCorrectColor()));
						batch.draw(splatterHighlightTexture, drawPos.x, drawPos.y, tileScreenSize, tileScreenSize);
					}
				}
			}
			batch.setColor(Color.WHITE);
        }

		// Cached so that renderDashPlayerFadeVFX, renderDashAfterimageVFX and renderEnemySpawnVFX
		// can convert positions to render space outside this call.
		cachedBoard = board;
    }

	/**
	 * Stretches the confetti frame chosen by the board over the whole viewport, and does nothing
	 * if the win_confetti sheet failed to load.
	 */
	public void renderConfetti(BoardController board, SpriteBatch batch) {
		SpriteSheet confettiSheet = sheets.get("misc:win_confetti");
		if (confettiSheet != null) {
			confettiSheet.setFrame(board.getConfettiAnimationFrame());
			batch.setColor(Color.WHITE);
			batch.draw(confettiSheet, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
		}
		batch.setColor(Color.WHITE);
	}

	/**
	 * Draws the player's current animation frame, centred on the player's render position. A
	 * hidden player is still drawn while FALLING. A dashing player is skipped here, because
	 * renderVFX draws the dash with shaders.
	 */
	public void renderPlayer(PlayerModel player, SpriteBatch batch, boolean immune, PlayerModel.Direction dir, float mouseX, float mouseY, BoardController board){
		if(!player.getRender() && player.getPlayerState() != PlayerModel.PlayerState.FALLING){
			return;
		}
		if (player.getPlayerState() == PlayerModel.PlayerState.DASHING) {
			return;
		}
		batch.setColor(Color.WHITE);


		String colorKey = colorToKey(player.getColor());
		String dirKey   = dir.name().toLowerCase();
		SpriteSheet chosenSprite;
		// States are checked in this order, so a state higher in the chain wins. When none of the
		// named states applies, the player walks while able to move and idles otherwise. Hurt,
		// whack, walk and idle sheets also depend on direction; the whack sheet uses the whack
		// facing rather than the movement facing.
		if(player.getPlayerState() == PlayerModel.PlayerState.SPAWNING) {
			chosenSprite = sheet("player", "spawn", colorKey);
			chosenSprite.setFrame(player.getSpawnAnimationFrame());
		} else if(player.getPlayerState() == PlayerModel.PlayerState.WIN_TRANSITION) {
			chosenSprite = sheet("player", "win_transition", colorKey);
			chosenSprite.setFrame(player.getWinAnimationFrame());
		} else if(player.getPlayerState() == PlayerModel.PlayerState.FALLING) {
			chosenSprite = sheet("player", "fall", colorKey);
			chosenSprite.setFrame(player.getFallAnimationFrame());
		}else if (player.getPlayerState() == PlayerModel.PlayerState.ATTACKED) {
			// Hurt sprite uses the facing direction
			chosenSprite = sheet("player", "hurt", dirKey, colorKey);
			chosenSprite.setFrame(player.getAttackedAnimationFrame());
		} else if (player.getPlayerState() == PlayerModel.PlayerState.WIN_LOOP) {
			chosenSprite = sheet("player", "win_loop", colorKey);
			chosenSprite.setFrame(player.getWinAnimationFrame());
		} else if (player.getPlayerState() == PlayerModel.PlayerState.WHACKING) {
			String whackDir = player.getWhackFacing().name().toLowerCase();
			chosenSprite = sheet("player", "whack", whackDir, colorKey);
			chosenSprite.setFrame(player.getWhackAnimationFrame());
		} else if (!player.isImmobile()) {
			chosenSprite = sheet("player", "walk", dirKey, colorKey);
			chosenSprite.setFrame(player.getAnimationFrame());
		} else {
			chosenSprite = sheet("player", "idle", dirKey, colorKey);
			chosenSprite.setFrame(player.getIdleAnimationFrame());
		}


		// The origin is the centre of the frame, and the scale makes the sprite 3 * ENTITY_SIZE =
		// 138 units on each axis whatever the frame size. A 32-pixel frame gets a scale of 46 / 32
		// * 3 = 4.3125.
		float ox = 0.5f * chosenSprite.getRegionWidth();
		float oy = 0.5f * chosenSprite.getRegionHeight();
		float sx = ((float) ENTITY_SIZE) / chosenSprite.getRegionWidth() * 3;
		float sy = ((float) ENTITY_SIZE) / chosenSprite.getRegionHeight() * 3;

		Vector2 renderPos = board.screenPosToRenderPos(player.getWorldPos());

		SpriteBatch.computeTransform(transform, ox,oy, renderPos.x, renderPos.y, 0,sx,sy);


        batch.draw(chosenSprite,transform);

		// These are set only when the player was actually drawn, so updateVFX and the afterimage
		// copy see the last drawn frame.
		cachedPlayer = player;
		cachedAfterimageSprite = chosenSprite;
	}
	/**
	 * Draws an arrow orbiting the player and pointing toward the mouse. It is hidden while the
	 * player is falling.
	 */
	public void renderCursor(PlayerModel player, BoardController board, float mouseX, float mouseY, SpriteBatch batch) {
		if(player.getPlayerState() != PlayerModel.PlayerState.FALLING) {
			// Mouse Y minus the board's top margin goes in the first component and mouse X minus
			// its left margin in the second. This is the same order as new PosVector2(row, column)
			// elsewhere in this class, so the mouse point can be compared with the player's world
			// position.
			PosVector2 worldCalibratedMousePos = new PosVector2(mouseY - board.getTopSpace(),
					mouseX - board.getLeftSpace());
			float ox = 0.5f * ArrowUI.getWidth();
			float oy = 0.5f * ArrowUI.getHeight();

			DirVector2 playerToMouse = player.getWorldPos().dirToPosVector(worldCalibratedMousePos);

			// The angle from the player to the mouse, measured against DirVector2.RIGHT in
			// degrees, both rotates the arrow and places it.
			float angle = playerToMouse.angleDeg(DirVector2.RIGHT);
			float rad = (float) Math.toRadians(angle);

			float distance = 45;
			float yOffset = 15;
			// The arrow sits 45 units from the player along that angle and is raised another 15
			// units. At angle 0 it is 45 units right and 15 up; at 90 degrees it is 60 units up.
			float nx = board.screenPosToRenderPos(player.getWorldPos()).x + (float) Math.cos(rad) * distance;
			float ny = board.screenPosToRenderPos(player.getWorldPos()).y + (float) Math.sin(rad) * distance + yOffset;
			float sx = ((float) ENTITY_SIZE) / ArrowUI.getWidth();
			float sy = ((float) ENTITY_SIZE) / ArrowUI.getHeight();


			SpriteBatch.computeTransform(transform, ox, oy, nx, ny, angle, sx, sy);

			batch.draw(ArrowUI, transform);
		}


	}

	/**
	 * Draws the charge indicator sprite above the player when charging or charged.
	 */
	public void renderChargeIndicator(PlayerModel player, BoardController board, SpriteBatch batch) {
		// The indicator shows only while charging or charged, and never while falling. A completed
		// charge plays the loop sheet, while a charge in progress plays the transition sheet.
		if ((!player.getIsCharging() && !player.getHasCharged()) ||
				player.getPlayerState() == PlayerModel.PlayerState.FALLING) return;
		SpriteSheet chargeSheet;
		if (player.getHasCharged()) {
			chargeSheet = sheets.get("misc:charge_loop");
			chargeSheet.setFrame(player.getChargedLoopAnimationFrame());
		} else {
			chargeSheet = sheets.get("misc:charge_transition");
			chargeSheet.setFrame(player.getChargedTransitionAnimationFrame());
		}


		if (chargeSheet != null) {
			float cox = 0.5f * chargeSheet.getRegionWidth();
			float coy = 0.5f * chargeSheet.getRegionHeight();
			// The width-based scale is used on both axes, so the sprite keeps its aspect ratio. It
			// is drawn 10 units above the player at 75 percent opacity.
			float csx = ((float) ENTITY_SIZE) / chargeSheet.getRegionWidth() * 3f;
			float csy = csx;
			Vector2 renderPos = board.screenPosToRenderPos(player.getWorldPos());
			SpriteBatch.computeTransform(transform, cox, coy, renderPos.x, renderPos.y+10, 0, csx, csy);
			batch.setColor(1f, 1f, 1f, 0.75f); // semi transparent
			batch.draw(chargeSheet, transform);
			batch.setColor(Color.WHITE);
		}
	}

	/**
	 * Draws each enemy's current frame, then a second pass draws whack particles over all enemies.
	 * Enemies whose spawn animation has not played are skipped here, since renderEnemySpawnVFX
	 * draws them. The list is cached for that pass.
	 */
	public void renderEnemies(ArrayList<EntityModel> enemies, PlayerModel player, float hitStopTimer, BoardController board, SpriteBatch batch){
		for(EntityModel spr: enemies){
			GameplayController.Colors c = spr.getColor();
			String colorKey = colorToKey(c);
			SpriteSheet chosenSprite;
			// A negative x scale mirrors the sprite, so enemies moving right are flipped and all
			// others keep the sheet's facing.
			int flipOffset = spr.isMovingRight() ? -1 : 1;
			if(spr instanceof BucketModel bucket) {
				// Despawning and whacked buckets share the despawn sheet, which uses the bucket's
				// own despawn frame counter instead of the general animation frame.
				if (spr.getEntityState() == EntityModel.EntityState.DESPAWNING || spr.getEntityState() == EntityModel.EntityState.WHACKED) {
					chosenSprite = sheet("bucket", "despawn", colorKey);
					chosenSprite.setFrame(bucket.getDespawnAnimationFrame());
				} else if (!bucket.getHasPlayedSpawn()) {
					continue;
				} else {
					chosenSprite = sheet("bucket", "walk", colorKey);
					chosenSprite.setFrame(spr.getAnimationFrame());
				}
			} else if(spr instanceof PaintbrushModel brush){
				if (spr.getEntityState() == EntityModel.EntityState.DESPAWNING || spr.getEntityState() == EntityModel.EntityState.WHACKED) {
					chosenSprite = sheet("brush", "despawn", colorKey);
					chosenSprite.setFrame(brush.getDespawnAnimationFrame());
				} else if (!brush.getHasPlayedSpawn()) {
					continue;
				} else {
					chosenSprite = sheet("brush", "walk", colorKey);
					chosenSprite.setFrame(spr.getAnimationFrame());
				}
			} else {
				StampModel stamp = (StampModel) spr;
				flipOffset = stamp.isMovingRight() ? -1 : 1;
				if (spr.getEntityState() == EntityModel.EntityState.DESPAWNING || spr.getEntityState() == EntityModel.EntityState.WHACKED) {
					chosenSprite = sheet("stamp", "despawn", colorKey);
					chosenSprite.setFrame(stamp.getDespawnAnimationFrame());
				} else if (!stamp.getHasPlayedSpawn()) {
					continue;
				} else {
					// Each stamp special state has its own sheet, except LEAP_HOLD, which reuses
					// the leap_transition sheet. Every other state, STUN included, uses the walk
					// sheet.
					String stateKey = switch (stamp.getSpecialState()) {
						case SQUAT_TRANSITION -> "squat_transition";
						case SQUAT_LOOP -> "squat_loop";
						case LEAP_TRANSITION, LEAP_HOLD -> "leap_transition";
						case LANDING -> "landing";
						default -> "walk";
					};
					chosenSprite = sheet("stamp", stateKey, colorKey);
					chosenSprite.setFrame(spr.getAnimationFrame());
				}
				// The landing reticle is tinted with the stamp's color and drawn before the stamp,
				// so the stamp appears on top of it.
				if (stamp.isReticleActive()) {
					ReticleModel reticle = stamp.getReticle();
					float rox  = 0.5f * stampReticleTex.getWidth();
					float roy  = 0.5f * stampReticleTex.getHeight();
					float rsx  = ((float) ENTITY_SIZE) / stampReticleTex.getWidth();
					float rsy  = ((float) ENTITY_SIZE) / stampReticleTex.getHeight();
					Vector2 reticleRenderPos = board.screenPosToRenderPos(reticle.getWorldPos());
					SpriteBatch.computeTransform(transform, rox, roy, reticleRenderPos.x, reticleRenderPos.y, 0, rsx, rsy);
					batch.setColor(getCorrespondingColor(stamp.getColor()));
					batch.draw(stampReticleTex, transform);
				}
			}
			// A despawning or whacked bucket is drawn twice as tall and raised 20 units, which
			// keeps the taller despawn frames above the bucket's position.
			boolean despawnBucket = spr instanceof BucketModel &&
					(spr.getEntityState() == EntityModel.EntityState.DESPAWNING ||
							spr.getEntityState() == EntityModel.EntityState.WHACKED);
			float ox = 0.5f * chosenSprite.getRegionWidth();
			float oy = 0.5f * chosenSprite.getRegionHeight();
			float sx = ((float) ENTITY_SIZE) / chosenSprite.getRegionWidth();
			float sy = ((float) ENTITY_SIZE) / chosenSprite.getRegionHeight() * (despawnBucket ? 2 : 1);
			Vector2 spriteRenderPos = board.screenPosToRenderPos(spr.getWorldPos());
			SpriteBatch.computeTransform(transform, ox, oy, spriteRenderPos.x, spriteRenderPos.y + (despawnBucket ? 20 : 0), 0, sx*flipOffset, sy);
			batch.setColor(Color.WHITE);

			// During hit-stop a whacked enemy is drawn with additive blending, which brightens it.
			// The blend mode goes back to normal alpha after each draw.
			if (spr.getEntityState() == EntityModel.EntityState.WHACKED && hitStopTimer > 0) {
				// During hit-stop, draw the whacked enemy additively
				batch.setBlendMode(SpriteBatch.BlendMode.ADDITIVE);
			} else if (spr instanceof StampModel stamp && stamp.getSpecialState() == StampModel.StampState.STUN) {
				Color col = Color.WHITE.cpy();
				// A stunned stamp is drawn at 0.55 alpha. In its last 2 seconds of stun it
				// alternates every quarter second: a cooldown of 1.6 gives (int) 6.4 = 6, which is
				// even, so alpha 0.85, while 1.4 gives 5, so alpha 0.55.
				if (stamp.getStunCooldown() < 2 && (int)(stamp.getStunCooldown() * 4) % 2 == 0) {
					col.a = 0.85f;
				} else {
					col.a = 0.55f;
				}
				batch.setColor(col);
			}
			batch.draw(chosenSprite, transform);
			batch.setBlendMode(SpriteBatch.BlendMode.ALPHA_BLEND);
		}
		// Second pass: draw whack particle effects
		batch.setColor(Color.WHITE);
		// Particles are drawn after every enemy, so they appear on top. Only whacked enemies whose
		// particle has not yet finished get one.
		for (EntityModel spr : enemies) {
			if (spr.getHasPlayedParticle() || spr.getEntityState() != EntityModel.EntityState.WHACKED) continue;
			// A whack at level 2 or above uses the charged particle sheet, and lower levels use
			// the tap sheet.
			String particleKey = spr.getWhackedLevel() >= 2 ? "misc:particles_charged" : "misc:particles_tap";
			SpriteSheet particleSheet = sheets.get(particleKey);
			if(particleSheet == null) continue;
			particleSheet.setFrame(spr.getParticleAnimationFrame());
			// snap angle to nearest 90° so particles align with tile-based offsets
			float angle = Math.round(spr.getParticleDirection().angleDeg(DirVector2.RIGHT) / 90f) * 90f;
			float ox = 0.5f * particleSheet.getRegionWidth();
			float oy = 0.5f * particleSheet.getRegionHeight();
			float sx = ((float) ENTITY_SIZE) / particleSheet.getRegionWidth() * 5;
			float sy = ((float) ENTITY_SIZE) / particleSheet.getRegionHeight() * 5;
			Vector2 renderPos = board.screenPosToRenderPos(spr.getWorldPos());
			SpriteBatch.computeTransform(transform, ox, oy, renderPos.x, renderPos.y, angle, sx, sy);
			batch.setColor(Color.WHITE);
			batch.draw(particleSheet, transform);

		}
		cachedEnemies = enemies;
	}

	/**
	 * Covers the screen with the hearts image for the given count. Negative counts are clamped to
	 * 0, and heart_textures only has slots for 0 to 3 hearts.
	 */
	public void renderHearts(int hearts, SpriteBatch batch, int level){
		if(hearts < 0) hearts = 0;

		if (level == 1) { // level 1 always shows the empty hearts texture
			batch.draw(heart_textures[0], 0.0f, 0.0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		} else {
			batch.draw(heart_textures[hearts], 0.0f, 0.0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}

		// The clamped value is stored for updatePlayerDamageVFXData, which decides from it whether
		// to make the player visible again.
		cachedHearts = hearts;
	}

	/**
	 * Draws the target color of a fixed 12 by 19 grid of cells as tinted squares. Row r goes r
	 * tiles above startY, so row 0 is at the bottom, and cells without a target color are skipped.
	 */
	public void renderGoal(SpriteBatch batch, BoardController board, float tileSize, float startX, float startY) {
		int rows = 12;
		int cols = 19;

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				GameplayController.Colors correctColor = board.getTile(new PosVector2(r, c)).getCorrectColor();
				if(correctColor != null){// null check
					batch.setColor(getCorrespondingColor(correctColor));
					batch.draw(tileTexture,startX + c * tileSize, startY + (r * tileSize), tileSize, tileSize);
				}
			}
		}
		batch.setColor(Color.WHITE);
	}

	/**
	 * Same layout as renderGoal, but it uses the board's actual row and column counts and each
	 * tile's current color.
	 */
	public void renderCanvas(SpriteBatch batch, BoardController board, float tileSize, float startX, float startY) {
		int rows = board.getNumRows();
		int cols = board.getNumColumns();

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				GameplayController.Colors tileColor = board.getTile(new PosVector2(r, c)).getTileColor();
				if(tileColor != null){// null check
					batch.setColor(getCorrespondingColor(tileColor));
					batch.draw(tileTexture,startX + c * tileSize, startY + (r * tileSize), tileSize, tileSize);
				}
			}
		}
		batch.setColor(Color.WHITE);
	}

    /**
     * Draws the equipped-color overlay across the whole screen. Blue and yellow have their own
     * overlays, and any other color shows the red one. A lock overlay is then drawn for each
     * primary color missing from availableColors.
     */
    public void renderColorEquipped(GameplayController.Colors color, SpriteBatch batch, List<GameplayController.Colors> availableColors) {
		batch.setColor(Color.WHITE);
        Texture equipped = switch (color) {
            case BLUE -> blue_equipped;
			case YELLOW -> yellow_equipped;
            default -> red_equipped;
        };

		batch.draw(equipped ,0.0f,0.0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		for(GameplayController.Colors c: new GameplayController.Colors[]{GameplayController.Colors.RED, GameplayController.Colors.YELLOW, GameplayController.Colors.BLUE}) {
			if(!availableColors.contains(c)) {

				Texture lockTex = null;

				switch (c) {
					case RED: lockTex = red_lock;
						break;
					case BLUE: lockTex = blue_lock;
						break;
					case YELLOW: lockTex = yellow_lock;
						break;
				}
				if (lockTex != null) {
					batch.draw(lockTex,0.0f,0.0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				}
			}
		}
	}

	/**
	 * Draws the UI frame and the two-digit level number as full-screen overlays. Level 13 uses
	 * leftLevelNumber[1] and rightLevelNumber[3], and the arrays only cover levels 0 to 99.
	 */
	public void drawUILayout(int levelNumber, SpriteBatch batch){
		batch.setColor(Color.WHITE);
		batch.draw(uiLayoutTexture, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
		Texture t10 = leftLevelNumber[levelNumber / 10];
		Texture t1 = rightLevelNumber[levelNumber % 10];
		batch.draw(t10, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
		batch.draw(t1, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
	}


	/**
	 * Draws the preview of the next enemy type to spawn.
	 *
	 * @param nextEnemy the enemy that spawns next
	 * @param batch     the sprite batch to draw with
	 */
	public void renderNextEnemy(EntityModel nextEnemy, SpriteBatch batch) {
		// Stamps and buckets have their own preview overlays. Any other value, null included,
		// shows the paintbrush preview.
		if (nextEnemy instanceof StampModel) {
			batch.draw(pouncerNextTexture, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
		} else if(nextEnemy instanceof BucketModel) {
			batch.draw(bucketNextTexture, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
		}else {
			batch.draw(paintbrushNextTexture, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
		}
	}

	/**
	 * Draws one gameplay frame. The call order is the draw order, so the UI panels go first, then
	 * the board, the player, the cursor, the charge indicator, and enemies drawn over the player.
	 * Confetti goes on top when the level is won. The cursor and charge indicator are left out
	 * once the game is over.
	 */
	public void renderLevel(int levelNumber, BoardController board, PlayerModel playerModel, ArrayList<EntityModel> enemies, boolean immune, int hearts, int whackLevel, DirVector2 whackDir, float mouseX, float mouseY, SpriteBatch batch, EntityModel nextEnemy, float time,float[] starThresholds, boolean hasGameStarted, boolean levelWon, boolean gameOver, List<GameplayController.Colors> availableColors, float hitStopTimer, GameplayController controller){
		drawUILayout(levelNumber, batch);
		renderStars(batch, time, starThresholds, levelNumber);
		renderHearts(hearts,batch, levelNumber);
		renderNextEnemy(nextEnemy, batch);
		renderColorEquipped(playerModel.getColor(), batch, availableColors);
		renderBoard(board,playerModel,enemies, whackLevel, whackDir,batch, hasGameStarted, controller);
		renderPlayer(playerModel,batch, immune,playerModel.getFacing(), mouseX, mouseY, board);
		if(!gameOver) {
			renderCursor(playerModel, board, mouseX, mouseY, batch);
		}
		if (!gameOver) renderChargeIndicator(playerModel, board, batch);
		renderEnemies(enemies, playerModel, hitStopTimer, board, batch);
		if (levelWon) renderConfetti(board, batch);
	}

	/**
	 * Draws a flat-textured miniature of the board that fits inside the box at (startX, startY)
	 * with size maxWidth by maxHeight. With show set it shows each canvas tile's target color,
	 * otherwise its current color.
	 */
	public void renderCanvasFitted(SpriteBatch batch, BoardController board, float startX, float startY, float maxWidth, float maxHeight, boolean show) {
		int rows = board.getNumRows();
		int cols = board.getNumColumns();

		// The square tile size is the smaller of the two fits, and the grid is centred in the box.
		// For a 12 by 19 board in a 553 by 700 box, the tile size is min(29.1, 58.3) = 29.1,
		// giving a 553 by 349.3 grid placed 175.4 units above startY.
		float tileSize = Math.min(maxWidth / cols, maxHeight / rows);
		float totalWidth = cols * tileSize;
		float totalHeight = rows * tileSize;
		float offsetX = startX + (maxWidth - totalWidth) / 2f;
		float offsetY = startY + (maxHeight - totalHeight) / 2f;

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				float x = offsetX + c * tileSize;
				// Rows are flipped so row 0 ends up at the top of the miniature, unlike renderGoal
				// and renderCanvas.
				float y = offsetY + totalHeight - (r + 1) * tileSize;
				batch.setColor(Color.WHITE);
				batch.draw(untexturedTileTexture, x, y, tileSize, tileSize);
			}
		}

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				PosVector2 pos = new PosVector2(r, c);
				TileModel tile = board.getTile(pos);

				float x = offsetX + c * tileSize;
				float y = offsetY + totalHeight - (r + 1) * tileSize;

				float scale = tile.getScale();
				float scaledSize = tileSize * scale;
				float offset = (tileSize - scaledSize) / 2f;
				float drawX = x;
				float drawY = y;

				if (tile.isCanvas()) {
					// A canvas tile with no color draws nothing, leaving the ground texture
					// visible. BLANK and any color other than the three primaries use the plain
					// canvas texture.
					GameplayController.Colors color = show ? tile.getCorrectColor() : tile.getTileColor();
					if (color != null) {
						switch (color) {
							case RED:    batch.draw(untexturedRedTexture, drawX, drawY, tileSize, tileSize); break;
							case BLUE:   batch.draw(untexturedBlueTexture, drawX, drawY, tileSize, tileSize); break;
							case YELLOW: batch.draw(untexturedYellowTexture, drawX, drawY, tileSize, tileSize); break;
							case BLANK:   batch.draw(untexturedCanvasTexture, drawX, drawY, tileSize, tileSize); break;

							default: batch.draw(untexturedCanvasTexture, drawX, drawY, tileSize, tileSize); break;
						}
					}
					batch.setColor(Color.WHITE);
				} else if (tile.isWall()) {
					batch.setColor(Color.WHITE);
					batch.draw(untexturedWallTexture, drawX, drawY, tileSize, tileSize);
				} else if (tile.isSpawn()) {
					batch.draw(untexturedGlitchTexture, drawX, drawY, tileSize, tileSize);
				}
			}
		}
		batch.setColor(Color.WHITE);
	}

	/**
	 * Draws the clock as minutes and two-digit seconds at a fixed screen point, so 3 minutes 7
	 * seconds shows as "3:07".
	 */
	public void renderTime(int minutes, int seconds, SpriteBatch batch){
		//format string to have leading 0
		String sec = "" + seconds;
		if(seconds < 10){
			sec = "0" + sec;
		}
		displayFont.draw(batch, minutes + ":" + sec, 495, 73);

	}


    /**
     * Draws the empty progress bar on every level. From level 6 upward it also draws the time
     * remaining, the two threshold stars and a third star at the left end of the bar.
     */
    public void renderStars (SpriteBatch batch, float time,float[] starThresholds, int level) {
	    batch.setColor(Color.WHITE);
        batch.draw(blank_progress, 0,0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		if (level > 5) {
			float barTime = 360f;
			// The bar drains over 360 seconds and stops at empty. At time 90 the fraction is 0.75,
			// so the source crop is (int)(468.25 * 0.75) = 351 pixels wide and the drawn width is
			// 0.75 of the full bar.
			float percentage = 1 - (time / barTime);
			if(percentage < 0) percentage = 0;

			int cropWidth = (int) (468.25 * percentage);
			barRegion.setRegion(57, 0, cropWidth, 450);

			float screenDrawWidth = .8513636363636f * Gdx.graphics.getWidth() * percentage;

			batch.setColor(new Color(0.6117647f,0.5686275f,0.5372549f,1));
			batch.draw(barRegion, .10363636363636f * Gdx.graphics.getWidth(), 0, screenDrawWidth, Gdx.graphics.getHeight());

			batch.setColor(Color.WHITE);
			// An empty threshold array falls back to 180 and 60 seconds. The loop reads exactly
			// two entries.
			if (starThresholds.length == 0) {
				starThresholds = new float[]{180F, 60F};
			}
			for (int i = 0; i < 2; i++) {
				// Each threshold star sits where the bar will end at that time. A 180-second
				// threshold gives 1 - 180 / 360 = 0.5, halfway along the bar. The star is shifted
				// left by three quarters of its width.
				float starPercentage = (1 - (starThresholds[i] / barTime));

				float startX = .10363636363636f * Gdx.graphics.getWidth();
				float barMaxWidth = .8513636363636f * Gdx.graphics.getWidth();
				float starPointX = startX + (barMaxWidth * starPercentage);

				TextureRegion region;
				// The star stays lit while the elapsed time is at or under its threshold and shows
				// the empty star after that.
				if (time > starThresholds[i]) {
					region = no_star;
				} else {
					region = star;
				}
				float starDrawWidth = .10363636363636f * Gdx.graphics.getWidth();
				region.setRegion(436,0,50,450);
				batch.draw(region,
						starPointX - (3 * starDrawWidth / 4),
						0,
						starDrawWidth,
						Gdx.graphics.getHeight());
			}

			// The third star is always lit and sits at fraction 0 of the bar, using a slightly
			// larger start x than the threshold stars.
			float starPercentage = 0;

			float startX = .13636363636f * Gdx.graphics.getWidth();
			float barMaxWidth = .8513636363636f * Gdx.graphics.getWidth();
			float starPointX = startX + (barMaxWidth * starPercentage);

			TextureRegion region = star;

			float starDrawWidth = .10363636363636f * Gdx.graphics.getWidth();
			region.setRegion(436, 0, 50, 450);
			batch.draw(region,
					starPointX - (3 * starDrawWidth / 4),
					0,
					starDrawWidth,
					Gdx.graphics.getHeight());
		}
    }

	/**
	 * Lays out the level-end panel: the current canvas fitted into a 553 by 700 box at (65, 20),
	 * the level number, and the time, best time and area rows. Label textures are sized by their
	 * pixel size times worldWidth / 500 and worldHeight / 375, times 0.8.
	 */
	public void drawLevelWon(SpriteBatch batch, BoardController board, float bestTime, float time, int levelNum) {

		batch.setColor(Color.WHITE);
		renderCanvasFitted(batch, board, 65, 20, 553, 700, false);
		//Print level
		drawNumber(batch, levelNum, viewport.getWorldWidth() * 0.548f, viewport.getWorldHeight() * 0.93f);

		batch.draw(time_text,0.66f * viewport.getWorldWidth(),0.42933333f * viewport.getWorldHeight(),
				time_text.getWidth() *viewport.getWorldWidth()/500 *0.8f,
				time_text.getHeight()*viewport.getWorldHeight()/375 *0.8f);
		//Print time
		drawTime(batch, time, 0.42933333f * viewport.getWorldHeight());

		batch.draw(best_text,0.66f * viewport.getWorldWidth(),0.336f * viewport.getWorldHeight(),
				best_text.getWidth()*viewport.getWorldWidth()/500 *0.8f,
				best_text.getHeight()*viewport.getWorldHeight()/375 *0.8f);
		drawTime(batch, bestTime, 0.336f * viewport.getWorldHeight());

		batch.draw(area_text,0.66f * viewport.getWorldWidth(),0.24266666f * viewport.getWorldHeight(),
				area_text.getWidth()*viewport.getWorldWidth()/500 *0.8f,
				area_text.getHeight()*viewport.getWorldHeight()/375 *0.8f);
		drawPercent(batch, board.getPercentage(),0.24266666f * viewport.getWorldHeight());
	}

	/**
	 * Pads the number to at least two digits with %02d, so 7 becomes "07". Each gray glyph is 10
	 * by 14 scaled by 2.325 to 23.25 by 32.55 units, and glyphs are 25.25 units apart.
	 */
	public void drawNumber(SpriteBatch batch, int number,  float x,  float y) {
		String text = String.format("%02d", number);

		float width = 10;
		float height = 14;
		float scale = 2.325f;
		float padding = 2;

		for(int i = 0; i < text.length(); i++){
			int digit = text.charAt(i) - '0';
			batch.draw(
					digits[digit],
					x + i * (width * scale + padding),
					y,
					width * scale,
					height * scale
			);
		}

		// The "level" label is drawn left of the digits, offset by 1.1 times its scaled width, so
		// it ends just before the first digit.
		batch.draw(level_text, x - ((1.1f * level_text.getWidth())/500) * viewport.getWorldWidth(), y, (level_text.getWidth())/500f * viewport.getWorldWidth(), (level_text.getHeight())/500f * viewport.getWorldHeight());

	}

	/**
	 * Draws minutes and seconds as two-digit white glyph pairs at fixed x positions on the given
	 * row. The time is truncated to whole seconds before dividing, so 125.7 gives "02" and "05",
	 * and minutes are capped at 99.
	 */
	public void drawTime(SpriteBatch batch, float time, float y_pos) {

		int m = (int)time/60;
		m = Math.min(m, 99);
		String min = String.format("%02d", m);
		int s = (int)time%60;
		String sec = String.format("%02d", s);

		float width = 15*viewport.getWorldWidth()/500*0.8f;
		float height = 21*viewport.getWorldHeight()/375*0.8f;
		float padding = 0.002f*viewport.getWorldWidth();


		for(int i = 0; i < min.length(); i++){
			int digit = min.charAt(i) - '0';
			batch.draw(white_digits[digit],
					0.66f*viewport.getWorldWidth()  +0.126f*viewport.getWorldWidth() + i * (width + padding),
					y_pos, width, height);
		}
		for(int i = 0; i < sec.length(); i++){
			int digit = sec.charAt(i) - '0';
			batch.draw(white_digits[digit], 0.66f*viewport.getWorldWidth() +0.196f*viewport.getWorldWidth() + i * (width + padding),
					y_pos, width, height);
		}
	}

	/**
	 * Rounds the fraction to a whole percent and right-aligns its digits in three slots. For 0.87
	 * the text is "87", its length 2 shifts the digits by one slot, and they land in slots 1 and
	 * 2.
	 */
	public void drawPercent(SpriteBatch batch, float percentage, float y_pos) {

		String p = String.format("%01d", Math.round(percentage*100f));

		float width = 15*viewport.getWorldWidth()/500*0.8f;
		float height = 21*viewport.getWorldHeight()/375*0.8f;
		float padding = 0.002f*viewport.getWorldWidth();

		for(int i = p.length()-1; i >= 0 ; i--){
			int digit = p.charAt(i) - '0';
			batch.draw(white_digits[digit],
					0.66f*viewport.getWorldWidth()  +0.134f*viewport.getWorldWidth() + (i + (3 - p.length())) * (width + padding),
					y_pos, width, height);
		}
	}

	/**
	 * The three star images are all sized from onestar's pixel size, so they draw at the same size
	 * in the same spot.
	 */
	public void draw_1star(SpriteBatch batch){
		batch.draw(onestar, 0.634f*viewport.getWorldWidth(), 0.49866667f*viewport.getWorldHeight(), onestar.getWidth()*(viewport.getWorldWidth()/500), onestar.getHeight()*(viewport.getWorldHeight()/375));
	}

	public void draw_2star(SpriteBatch batch){
		batch.draw(twostar, 0.634f*viewport.getWorldWidth(),0.49866667f*viewport.getWorldHeight(), onestar.getWidth()*(viewport.getWorldWidth()/500), onestar.getHeight()*(viewport.getWorldHeight()/375));
	}

	public void draw_3star(SpriteBatch batch){
		batch.draw(threestar, 0.634f*viewport.getWorldWidth(),0.49866667f*viewport.getWorldHeight(), onestar.getWidth()*(viewport.getWorldWidth()/500),onestar.getHeight()*(viewport.getWorldHeight()/375) );
	}


	/**
	 * Slider values are kept in the range 0 to 100 by the setters; the sync methods convert a
	 * 0-to-1 volume into this range.
	 */
	private float sliderMin   = 0f;
	private float sliderMax   = 100f;
	private float sliderValue = 100f;

	private float musicSliderValue = 100f;
	private float sfxSliderValue = 100f;

	private static final float SLIDER_X      = 193;
	private static final float SLIDER_Y      = 385;
	private static final float MUSIC_SLIDER_Y = 217;
	private static final float SFX_SLIDER_Y   = 52;


	private static final float SLIDER_WIDTH  = 700f;
	private static final float SLIDER_HEIGHT = 100f;

	Texture sliderTrack = new Texture("settings/slider_empty.png");
	Texture sliderFill = new Texture("settings/master_slider_full.png");
	Texture musicFill = new Texture("settings/music_full.png");
	Texture SFXFill = new Texture("settings/sfx_full.png");
	Texture sliderHandle = new Texture("settings/paint_cap.png");

	/**
	 * Multiplies a 0-to-1 volume by 100 with no clamping, unlike setSliderValue.
	 */
	public void syncSliderToVolume(float currentVolume) {
		sliderValue = currentVolume * 100f;
	}

	/**
	 * Draws the empty track, then a fill cropped from the left of the fill texture in proportion
	 * to the value, so the texture is cut rather than squashed, then the cap at the fill's end. At
	 * value 40 the fill is 280 units wide and the cap's left edge is at 193 + 280 - 35 = 438.
	 */
	public void drawVolumeSlider(SpriteBatch batch) {
		batch.setColor(1, 1, 1, 1);
		batch.draw(sliderTrack, SLIDER_X, SLIDER_Y, SLIDER_WIDTH, SLIDER_HEIGHT);
		float fillWidth = (sliderValue / sliderMax) * SLIDER_WIDTH;
		if(fillWidth > 0){
			int srcFillWidth = (int)((sliderValue / sliderMax) * sliderFill.getWidth());
			batch.draw(sliderFill, SLIDER_X, SLIDER_Y, fillWidth, SLIDER_HEIGHT, 0, 0, srcFillWidth, sliderFill.getHeight(), false, false);
		}
		float handleWidth  = 70f;
		float handleHeight = 90f;
		float ratio = sliderValue / sliderMax;
		float handleX = SLIDER_X + (ratio * SLIDER_WIDTH) - (handleWidth / 2);
		// Centres the 90-unit cap vertically on the 100-unit track, so its bottom is 5 units above
		// the track's.
		float handleY = SLIDER_Y + (SLIDER_HEIGHT / 2) - (handleHeight / 2);
		batch.draw(sliderHandle, handleX, handleY, handleWidth, handleHeight);
	}
	/**
	 * Clamps to the range sliderMin to sliderMax, so a drag past either end pins the value at 0 or
	 * 100.
	 */
	public void setSliderValue(float value) {sliderValue = Math.max(sliderMin, Math.min(sliderMax, value));}

	public float getSliderValue() {return sliderValue;}
	public float getSliderX() {return SLIDER_X;}
	public float getSliderY() {return SLIDER_Y;}
	public float getSliderWidth() {return SLIDER_WIDTH;}
	public float getSliderHeight() {return SLIDER_HEIGHT;}

	public void syncMusicSliderToVolume(float currentVolume) {
		musicSliderValue = currentVolume * 100f;
	}

	/**
	 * Same drawing as drawVolumeSlider on the music row, using the music fill texture and
	 * musicSliderValue.
	 */
	public void drawMusicVolumeSlider(SpriteBatch batch) {
		batch.setColor(1, 1, 1, 1);
		batch.draw(sliderTrack, SLIDER_X, MUSIC_SLIDER_Y, SLIDER_WIDTH, SLIDER_HEIGHT);

		float fillWidth = (musicSliderValue / sliderMax) * SLIDER_WIDTH;
		if(fillWidth > 0){
			int srcFillWidth = (int)((musicSliderValue / sliderMax) * musicFill.getWidth());
			batch.draw(musicFill, SLIDER_X, MUSIC_SLIDER_Y, fillWidth, SLIDER_HEIGHT, 0, 0, srcFillWidth, musicFill.getHeight(), false, false);
		}
		float handleWidth  = 70f;
		float handleHeight = 90f;
		float ratio = musicSliderValue / sliderMax;
		float handleX = SLIDER_X + (ratio * SLIDER_WIDTH) - (handleWidth / 2);
		float handleY = MUSIC_SLIDER_Y + (SLIDER_HEIGHT / 2) - (handleHeight / 2);
		batch.draw(sliderHandle, handleX, handleY, handleWidth, handleHeight);

	}
		public float getMusicSliderY() {return MUSIC_SLIDER_Y;}

		public void   setMusicSliderValue(float value) {musicSliderValue = Math.max(sliderMin, Math.min(sliderMax, value));}
	public        float getMusicSliderValue()             {return musicSliderValue;}

	public float getMusicSliderX() {return SLIDER_X;}
	public float getMusicSliderWidth() {return SLIDER_WIDTH;}
	public float getMusicSliderHeight() {return SLIDER_HEIGHT;}

	public void syncSFXSliderToVolume(float currentVolume) {
		sfxSliderValue = currentVolume * 100f;
	}
	/**
	 * Same drawing as drawVolumeSlider on the SFX row, using the SFX fill texture and
	 * sfxSliderValue.
	 */
	public void drawSFXVolumeSlider(SpriteBatch batch) {
		batch.setColor(1, 1, 1, 1);
		batch.draw(sliderTrack, SLIDER_X, SFX_SLIDER_Y, SLIDER_WIDTH, SLIDER_HEIGHT);

		float fillWidth = (sfxSliderValue / sliderMax) * SLIDER_WIDTH;
		if(fillWidth > 0){
			int srcFillWidth = (int)((sfxSliderValue / sliderMax) * SFXFill.getWidth());
			batch.draw(SFXFill, SLIDER_X, SFX_SLIDER_Y, fillWidth, SLIDER_HEIGHT, 0, 0, srcFillWidth, SFXFill.getHeight(), false, false);
		}
		float handleWidth  = 70f;
		float handleHeight = 90f;
		float ratio = sfxSliderValue / sliderMax;
		float handleX = SLIDER_X + (ratio * SLIDER_WIDTH) - (handleWidth / 2);
		float handleY = SFX_SLIDER_Y + (SLIDER_HEIGHT / 2) - (handleHeight / 2);
		batch.draw(sliderHandle, handleX, handleY, handleWidth, handleHeight);
	}
	public float getSFXSliderY() {return SFX_SLIDER_Y;}

	public void   setSFXSliderValue(float value) {sfxSliderValue = Math.max(sliderMin, Math.min(sliderMax, value));}
	public float getSFXSliderValue()             {return sfxSliderValue;}
	public float getSFXSliderX() {return SLIDER_X;}
	public float getSFXSliderWidth() {return SLIDER_WIDTH;}
	public float getSFXSliderHeight() {return SLIDER_HEIGHT;}

	Texture tubes = new Texture("settings/tubes.png");
	/**
	 * Draws the tubes artwork stretched over the whole viewport.
	 */
	public void drawPaintTubes(SpriteBatch batch) {
		batch.draw(tubes,0,0,viewport.getWorldWidth(),viewport.getWorldHeight());
	}

	public boolean getGameOverFlash() {return gameOverFlash;}

	public void setGameOverFlash(boolean value) {gameOverFlash = value;}

	public float getLossFlashTimer() {return lossFlashTimer;}

	public void setLossFlashTimer(float set_to) {lossFlashTimer=set_to;} // set the flash timer

	public float getLossFlashDuration() {return LOSS_FLASH_DURATION;}

	/**
	 * Decrement the won-flash timer by the frame delta; clear the flag when it expires.
	 */
	public void tickWonFlash() {
		wonFlashTimer -= Gdx.graphics.getDeltaTime();
		if (wonFlashTimer <= 0f) {
			levelWonFlash = false;
			wonFlashTimer = -1f;
		}
	}

	/**
	 * Decrement the loss-flash timer by the frame delta; clear the flag when it expires.
	 */
	public void tickLossFlash() {
		lossFlashTimer -= Gdx.graphics.getDeltaTime();
		if (lossFlashTimer <= 0f) {
			gameOverFlash = false;
			lossFlashTimer = -1f;
		}
	}

	/**
	 * Draw level intro overlay
	 */
	public void drawLevelIntroOverlay(int intro,int page,  SpriteBatch batch) {
		batch.setColor(Color.WHITE);
		float w = viewport.getWorldWidth();
		float h = viewport.getWorldHeight();


		switch (intro) {

			case 1:
				if(page == 1) {batch.draw(tutorial_1,0,0, w, h);}
				if(page == 2) {batch.draw(tutorial_12,0,0, w, h);}
				if(page == 3) {batch.draw(tutorial_13,0,0, w, h);}
				break;
			case 2:
				if(page == 1) {batch.draw(tutorial_2,0,0, w, h);}
				if(page == 2) {batch.draw(tutorial_22,0,0, w, h);}
				break;

			case 3:
				batch.draw(tutorial_3,0,0, w, h);
				break;

			case 4:
				if(page == 1) {batch.draw(tutorial_4,0,0, w, h);}
				if(page == 2) {batch.draw(tutorial_42,0,0, w, h);}
				break;

			case 5:
				if(page == 1) {batch.draw(tutorial_5,0,0, w, h);}
				if(page == 2) {batch.draw(tutorial_52,0,0, w, h);}
				if(page == 3) {batch.draw(tutorial_53,0,0, w, h);}
				break;

			case 6:
				if(page == 1) {batch.draw(tutorial_6,0,0, w, h);}
				if(page == 2) {batch.draw(tutorial_62,0,0, w, h);}
				break;

			case 7:
				if(page == 1) {batch.draw(tutorial_7,0,0, w, h);}
				if(page == 2) {batch.draw(tutorial_72,0,0, w, h);}
				break;
			case 13:
				if(page == 1) {batch.draw(tutorial_13_,0,0, w, h);}
				if(page == 2) {batch.draw(tutorial_132,0,0, w, h);}
				if(page == 3) {batch.draw(tutorial_133,0,0, w, h);}
				break;
		}
		// The timer font is reset to white after the overlay.
		displayFont.setColor(Color.WHITE);
	}

	public boolean getLevelWonFlash()       { return levelWonFlash; }
	public void    setLevelWonFlash(boolean value) { levelWonFlash = value; }
	public float   getWonFlashTimer()        { return wonFlashTimer; }
	public void    setWonFlashTimer(float v) { wonFlashTimer = v; }
	public float   getWonFlashDuration()     { return WON_FLASH_DURATION; }

	/**
	 * Reset ALL mutable win-animation state in one shot.
	 */
	public void resetWinState() {
		levelWonFlash = false;
		wonFlashTimer = 0f;
	}

	/**
	 * Runs the damage flicker first and then the dash afterimage update. Each step waits until
	 * renderPlayer has cached the player and its last sprite.
	 */
	public void updateVFX() {
		if (cachedPlayer == null) return;
		updatePlayerDamageVFXData(cachedPlayer);
		if (cachedAfterimageSprite == null) return;
		updateDashVFXData(cachedPlayer, cachedAfterimageSprite);
	}

	/**
	 * Ages every afterimage by the frame delta and drops the oldest once it reaches 0.2 seconds.
	 * While the player dashes, it adds a new afterimage at the front.
	 */
	private void updateDashVFXData(PlayerModel player, SpriteSheet afterimageSprite) {
		// Update afterimages
		for (int i = 0; i < playerAfterimageLifespans.size(); i++) {
			playerAfterimageLifespans.set(i, playerAfterimageLifespans.get(i) + Gdx.graphics.getDeltaTime());
			// Only the last, oldest entry is checked, and removing it ends the loop, so at most
			// one afterimage expires per frame.
			if (i == playerAfterimageLifespans.size() - 1 && playerAfterimageLifespans.get(i) >= .2f) {
				playerAfterimageLifespans.remove(i);
				playerAfterimagePositions.remove(i);
				playerAfterimageSprites.remove(i);
			}
		}

		if (player.getPlayerState() == PlayerModel.PlayerState.DASHING) {
			PosVector2 playerPos = player.getWorldPos();
			// A new afterimage is added when none exist or when the player has moved more than 60
			// units from the newest one. The sprite is copied so later frame changes to the shared
			// sheet do not alter it.
			if (playerAfterimagePositions.isEmpty() || (playerAfterimagePositions.get(0).cpy().sub(playerPos)).len() > 60f) {
				playerAfterimagePositions.add(0, playerPos.cpy());
				playerAfterimageLifespans.add(0, 0f);
				playerAfterimageSprites.add(0, afterimageSprite.copy());
			}
		}
	}

	/**
	 * While ATTACKED, the player's visibility flips every 0.06 seconds, which makes it blink. In
	 * any other state visibility is restored, but only while the cached heart count is nonzero.
	 */
	private void updatePlayerDamageVFXData(PlayerModel player) {
		if (player.getPlayerState() == PlayerModel.PlayerState.ATTACKED) {
			playerDamageFlashTimer += Gdx.graphics.getDeltaTime();
			if (playerDamageFlashTimer >= PLAYER_DAMAGE_FLASH_TIME) {
				playerDamageFlashTimer = 0f;
				player.setRender(!player.getRender());
			}
		} else if (cachedHearts != 0) {
			player.setRender(true);
		}

	}

	/**
	 * Runs three shader passes, each with its own begin and end, so the batch must not already be
	 * drawing. It restores the default shader at the end. It reads cachedPlayer, cachedBoard and
	 * cachedEnemies, so the render methods that set them must have run first.
	 */
	public void renderVFX(SpriteBatch batch) {
		batch.setShader(ShaderLibrary.FLAT_COLOR_FADE_OUT);
		batch.begin();
		renderDashAfterimageVFX(batch);
		batch.end();

		batch.setShader(ShaderLibrary.FADE_COLOR_TO_BASE);
		batch.begin();
		Color playerColor = getCorrespondingColor(cachedPlayer.getColor());
		batch.getShader().setUniformf("u_color", playerColor.r, playerColor.g, playerColor.b);
		batch.getShader().setUniformf("u_progress", cachedPlayer.getDashProgress());
		renderDashPlayerFadeVFX(cachedPlayer, batch);
		batch.end();

		batch.setShader(ShaderLibrary.FADE_ALPHA_TO_COLOR);
		batch.begin();
		batch.getShader().setUniformf("u_flatProgressPoint", 0.5f);
		batch.getShader().setUniformf("u_color", 1f, 1f, 1f);
		renderEnemySpawnVFX(batch);
		batch.end();
		batch.setShader(ShaderLibrary.DEFAULT);
	}

	/**
	 * While dashing, the idle frame for the facing direction is drawn at the player's position.
	 * The surrounding pass has already passed the player's color and dash progress to the shader.
	 */
	private void renderDashPlayerFadeVFX(PlayerModel player, SpriteBatch batch) {
		if (player.getPlayerState() != PlayerModel.PlayerState.DASHING) return;
			String colorKey = colorToKey(player.getColor());
			String dirKey   = player.getFacing().name().toLowerCase();
			SpriteSheet chosenSprite = sheet("player", "idle", dirKey, colorKey);
			chosenSprite.setFrame(player.getIdleAnimationFrame());
			float ox = 0.5f * chosenSprite.getRegionWidth();
			float oy = 0.5f * chosenSprite.getRegionHeight();
			float sx = ((float) ENTITY_SIZE) / chosenSprite.getRegionWidth() * 3;
			float sy = ((float) ENTITY_SIZE) / chosenSprite.getRegionHeight() * 3;
			Vector2 renderPos = cachedBoard.screenPosToRenderPos(player.getWorldPos());
			SpriteBatch.computeTransform(transform, ox,oy, renderPos.x, renderPos.y, 0,sx,sy);
			batch.draw(chosenSprite, transform);
	}

	/**
	 * Each afterimage is drawn from its own copied sprite, with the player's current color and an
	 * alpha that fades as the afterimage ages.
	 */
	private void renderDashAfterimageVFX(SpriteBatch batch) {
		if (playerAfterimagePositions.isEmpty()) return;
		for (int i = 0; i < playerAfterimagePositions.size(); i++) {
			PosVector2 pos = playerAfterimagePositions.get(i);
			Vector2 renderPos = cachedBoard.screenPosToRenderPos(pos);

			float lifespan = playerAfterimageLifespans.get(i);

			SpriteSheet sprite = playerAfterimageSprites.get(i);
			float ox = 0.5f * sprite.getRegionWidth();
			float oy = 0.5f * sprite.getRegionHeight();
			float sx = ((float) ENTITY_SIZE) / sprite.getRegionWidth() * 3;
			float sy = ((float) ENTITY_SIZE) / sprite.getRegionHeight() * 3;
			SpriteBatch.computeTransform(transform, ox, oy, renderPos.x, renderPos.y, 0, sx, sy);

			// Alpha falls linearly from 0.6 at age 0 to 0.12 at 0.2 seconds, the age at which
			// updateDashVFXData removes the entry.
			batch.getShader().setUniformf("u_alpha", -2.4f * lifespan + 0.6f);
			Color playerColor = getCorrespondingColor(cachedPlayer.getColor());
			batch.getShader().setUniformf("u_color", playerColor.r, playerColor.g, playerColor.b);
			batch.draw(sprite, transform);
		}
		batch.setColor(Color.WHITE);
	}

	/**
	 * Draws the spawn animation for each enemy whose spawn has not finished, which are exactly the
	 * enemies renderEnemies skips. Each is drawn at ENTITY_SIZE, and its spawn progress goes to
	 * the shader as u_progress.
	 */
	private void renderEnemySpawnVFX(SpriteBatch batch) {
		for (EntityModel enemy : cachedEnemies) {
			if (enemy.getHasPlayedSpawn()) continue;
			GameplayController.Colors c = enemy.getColor();
			String colorKey = colorToKey(c);
			SpriteSheet chosenSprite;
			if (enemy instanceof BucketModel bucket) {
				chosenSprite = sheet("bucket", "spawn", colorKey);
				chosenSprite.setFrame(bucket.getSpawnAnimationFrame());
			} else if (enemy instanceof PaintbrushModel paintbrush) {
				chosenSprite = sheet("brush", "spawn", colorKey);
				chosenSprite.setFrame(paintbrush.getSpawnAnimationFrame());
			} else {
				StampModel stamp = (StampModel) enemy;
				chosenSprite = sheet("stamp", "spawn", colorKey);
				chosenSprite.setFrame(stamp.getSpawnAnimationFrame());
			}
			float ox = 0.5f * chosenSprite.getRegionWidth();
			float oy = 0.5f * chosenSprite.getRegionHeight();
			float sx = ((float) ENTITY_SIZE) / chosenSprite.getRegionWidth();
			float sy = ((float) ENTITY_SIZE) / chosenSprite.getRegionHeight();
			Vector2 renderPos = cachedBoard.screenPosToRenderPos(enemy.getWorldPos());
			SpriteBatch.computeTransform(transform, ox, oy, renderPos.x, renderPos.y, 0, sx, sy);
			batch.getShader().setUniformf("u_progress", enemy.getSpawnProgress());
			batch.draw(chosenSprite, transform);
		}
		batch.setColor(Color.WHITE);
	}

	/**
	 * When a transition is queued, the gameplay screen is drawn into the off-screen transition
	 * buffer and that image is kept as the frozen frame. The timer is then started, and the flag
	 * is cleared so the capture happens only once per queue.
	 */
	public void updateTransition(SpriteBatch batch, GameplayController gameplay) {
		if (this.screenTransitionFlag) {
			ShaderLibrary.SCREEN_TRANSITION_BUFFER.begin();
			batch.begin();
			gameplay.draw(batch);
			batch.end();
			ShaderLibrary.SCREEN_TRANSITION_BUFFER.end();
			// Clamping to the edge keeps the transition shader from wrapping texture samples to
			// the opposite side.
			ShaderLibrary.SCREEN_TRANSITION_BUFFER.getColorBufferTexture().setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
			this.frozenFrame = new TextureRegion(ShaderLibrary.SCREEN_TRANSITION_BUFFER.getColorBufferTexture());
			// Frame buffer textures come out upside down in libGDX, so the region is flipped
			// vertically before it is drawn.
			this.frozenFrame.flip(false, true);
			this.screenTransitionTimer = SCREEN_TRANSITION_TIME;
			this.screenTransitionFlag = false;
		}
	}

	/**
	 * Plays the frozen frame through the static transition shader while time remains. It returns
	 * false while the transition plays, and returns true and clears the frame once it has finished
	 * or when none was captured.
	 */
	public boolean renderTransition(SpriteBatch batch) {
		if (this.frozenFrame != null && this.screenTransitionTimer >= 0) {
			this.screenTransitionTimer -= Gdx.graphics.getDeltaTime();
			batch.setShader(ShaderLibrary.SCREEN_STATIC_TRANSITION);
			// Progress rises from 0 to 1 as the timer runs down. After 0.3 seconds the timer reads
			// 0.45, so progress is (0.75 - 0.45) / 0.75 = 0.4.
			float prog = (this.SCREEN_TRANSITION_TIME - this.screenTransitionTimer) / this.SCREEN_TRANSITION_TIME;
			batch.begin();
			batch.getShader().setUniformf("u_progress", prog);
			batch.draw(this.frozenFrame, 0, 0);
			batch.end();
			batch.setShader(ShaderLibrary.DEFAULT);
			return false;
		}
		this.screenTransitionTimer = 0;
		this.frozenFrame = null;
		return true;
	}

}
