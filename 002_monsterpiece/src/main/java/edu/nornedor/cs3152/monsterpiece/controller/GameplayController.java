package edu.nornedor.cs3152.monsterpiece.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.model.BucketModel;
import edu.nornedor.cs3152.monsterpiece.model.EntityModel;
import edu.nornedor.cs3152.monsterpiece.model.PaintbrushModel;
import edu.nornedor.cs3152.monsterpiece.model.PlayerModel;
import edu.nornedor.cs3152.monsterpiece.model.StampModel;
import edu.nornedor.cs3152.monsterpiece.model.TileModel;
import edu.nornedor.cs3152.monsterpiece.view.GameView;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.audio.SoundEffect;
import edu.nornedor.gdiac.audio.SoundEffectManager;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Handles the core game mechanics of moving the player, colliding with enemies, and using the whack
 * attack.
 */
public class GameplayController {
  private PlayerModel playerModel;
  private ArrayList<EntityModel> enemies;
  /**
   * The first recalculation comes after 1 s; later ones come every 0.5 s.
   */
  private float pathCooldown = 1f; // cooldown for recalculating paths
  private float passiveCooldown = 2.5f; // cooldown for going to different spots as passive
  private EntityModel nextEnemy;
  private BoardController board;
  private final int TILE_SIZE; // size of each tile in pixels
  private final int ENTITY_SIZE; // size of each entity in pixels
  private int currentLevelNumber;
  private boolean alreadyHitEnemy = false;
  private final InputController input;
  private final GameView view;
  private final CollisionController physics;
  private int hearts;
  private int maxHearts;
  private float time;
  private float percentage; // percentage of board to paint to win
  // Number of rows and columns of tiles in board
  private final int rowCount;
  private final int colCount;
  private TileModel lastSealedTile;
  private final SoundEffect soundWhackOne;
  private final SoundEffect soundWhackTwo;
  private final SoundEffect soundWhackThree;
  private final SoundEffect soundChangeColor;
  private final SoundEffect soundWhackChange;
  private final SoundEffect soundHurt;
  private final SoundEffect soundDash;
  private final SoundEffect soundEnemySpawn;
  private final SoundEffect soundHitBucket;
  private final SoundEffect soundHitPaintbrush;
  private final SoundEffect soundHitStamp;
  private final SoundEffect soundFall;
  private final SoundEffect soundWin;
  private float spawnTimer;
  private float spawnInterval;

  public void setSFXVolume(float volume) {
    GameSettings.getInstance().setSfxVolume(volume);
  }

  public float getSFXVolume() {
    return GameSettings.getInstance().getSfxVolume();
  }

  /** An Enum representing the possible colors of the entities. */
  public enum Colors {
    BLANK,
    GREEN,
    ORANGE,
    PURPLE,
    RED,
    YELLOW,
    BLUE
  }

  private float indicatorTime = 1f; // time before spawn to indicate
  private PosVector2 nextSpawnTile;
  private boolean indicatorTriggered = false;
  private boolean spawnQueued = false; // whether an enemy spawn is queued
  private int maxEnemies; // maximum number of enemies that can be spawned
  private Map<String, Float> spawnTypes; // enemy spawn probabilities
  private Map<String, Float> currentSpawnRates;
  private boolean gameOver; // if player has no more hearts
  private boolean levelWon; // if player has won the level; resets when level is reloaded

  /**
   * Checks if the player has run out of hearts.
   *
   * @return True if the game is over
   */
  public boolean isGameOver() {
    return gameOver;
  }

  /**
   * Returns if the win state has been entered by the player or not. Resets when level is reloaded
   *
   * @return true if level has won.
   */
  public boolean isLevelWon() {
    return levelWon;
  }

  /** The current whack level; 1 if not charged, 2 if charged. */
  private int whackLevel = 1;

  private List<Colors> availableColors = new ArrayList<Colors>();
  private int colorIndex = 0;
  private PosVector2 playerSpawnPos;
  public boolean hasGameStarted; // false initially when level starts/resets
  private ArrayList<TileModel> spawningTiles = new ArrayList<>();
  private float tileSpawnCooldown = 0f;

  /**
   * Seconds between intro tile-spawn steps.
   */
  private static final float TILE_SPAWN_INTERVAL = 0.0095f;

  public float getTime() {
    return time;
  }

  /**
   * Replaced on import by the level's "stars" array.
   */
  private float[] starThresholds = {360f, 360f}; // default 0-star and 3-star thresholds

  public float[] getStarThresholds() {
    return starThresholds;
  }

  private float HIT_STOP_INTERVAL = 0.06f; // 60ms-ish
  private float CHARGE_HIT_STOP_INTERVAL = 0.09f;
  private float hitStopTimer = 0f;
  private boolean hitStopFlag = false;
  private boolean dashBuffered = false; // dash pressed during hit stop, performed afterwards

  /**
   * Creates a new gameplay controller.
   *
   * @param assets The asset directory holding constants and sounds
   * @param input The input controller for the game
   * @param view The view for the game, for playerModel and enemies to draw on.
   * @param physics The collision physics controller.
   */
  public GameplayController(
      AssetDirectory assets,
      InputController input,
      GameView view,
      CollisionController physics) {
    this.input = input;
    this.view = view;
    this.physics = physics;
    hearts = 3;
    maxHearts = 3;
    time = 0f;
    // Replaced when a level is imported.
    percentage = 67f;
    JsonValue constants = assets.getEntry("constants", JsonValue.class);
    TILE_SIZE = constants.getInt("tile size");
    ENTITY_SIZE = TILE_SIZE;
    rowCount = constants.getInt("row count");
    colCount = constants.getInt("column count");
    board = new BoardController(rowCount, colCount, TILE_SIZE);
    soundWhackOne = assets.getEntry("whack one", SoundEffect.class);
    soundWhackTwo = assets.getEntry("whack two", SoundEffect.class);
    soundWhackThree = assets.getEntry("whack three", SoundEffect.class);
    soundChangeColor = assets.getEntry("change color", SoundEffect.class);
    soundWhackChange = assets.getEntry("whack change", SoundEffect.class);
    soundHurt = assets.getEntry("hurt", SoundEffect.class);
    soundDash = assets.getEntry("dash", SoundEffect.class);
    soundEnemySpawn = assets.getEntry("enemy spawn", SoundEffect.class);
    soundHitBucket = assets.getEntry("hit bucket", SoundEffect.class);
    soundHitPaintbrush = assets.getEntry("hit paintbrush", SoundEffect.class);
    soundHitStamp = assets.getEntry("hit stamp", SoundEffect.class);
    soundFall = assets.getEntry("fall", SoundEffect.class);
    soundWin = assets.getEntry("win", SoundEffect.class);
  }

  /** Takes a JsonValue of a level and extracts its properties */
  public void importLevelFileWithTileset(JsonValue lvlJson, int levelNumber) {
    // The win check in update compares board.getPercentage() to this value. The timer treats that
    // value as a fraction (it stops past 0.99), so 1 means the board must reach its full amount.
    percentage = 1f;
    currentLevelNumber = levelNumber;
    String path = lvlJson.getString("path");
    JsonReader reader = new JsonReader();
    JsonValue level = reader.parse(Gdx.files.internal(path));
    JsonValue layers = level.get("layers");
    enemies = new ArrayList<>();

    // map data from json
    maxEnemies = lvlJson.getInt("maxEnemies");
    spawnInterval = lvlJson.getFloat("spawnInterval");
    spawnTimer = spawnInterval;
    starThresholds = lvlJson.get("stars").asFloatArray();
    spawnTypes = new HashMap<>();
    if (lvlJson.has("spawnTypes")) {
      for (JsonValue t : lvlJson.get("spawnTypes")) {
        // Zero-weight types are dropped so the uniform fallback in generateNextEnemy cannot pick
        // them.
        if (t.asFloat() == 0) continue;
        spawnTypes.put(t.name(), t.asFloat());
      }
    } else {
      spawnTypes.put("brush", 0.4f);
      spawnTypes.put("bucket", 0.4f);
      spawnTypes.put("stamp", 0.2f);
    }
    currentSpawnRates = new HashMap<>();

    boolean prespawnedStamp = false;
    // first layer holds tiles, later layers hold entities
    int layerNum = 0;
    for (JsonValue each : layers) {
      JsonValue data = each.get("data");
      int rowNum = 0;
      int colNum = 0;

      for (JsonValue every : data) {
        // Wrapping happens before the tile is placed, so data is read row by row with colCount
        // entries per row. Example: with 16 columns, entry 16 lands at row 1, column 0. Row and
        // column restart for each layer.
        if (colNum == colCount) {
          colNum = 0;
          rowNum++;
        }
        int gid = every.asInt();
        if (layerNum == 0) {
          TileModel newTile;
          if (gid != 0) {
            switch (gid) {
              case 5:
                newTile = new TileModel(TileModel.TileType.SPAWN_HOLE, null, 0);
                break;
              case 6:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.PURPLE, 0);
                break;
              case 7:
                newTile = new TileModel(TileModel.TileType.GROUND, null, 0);
                break;
              case 8:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.RED, 0);
                break;
              case 9:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.ORANGE, 0);
                break;
              case 10:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.YELLOW, 0);
                break;
              case 11:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.GREEN, 0);
                break;
              case 12:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.BLUE, 0);
                break;
              default:
                // Any other non-zero gid becomes a wall whose variant is gid - 12. Example: gid 15
                // gives variant 3.
                newTile = new TileModel(TileModel.TileType.WALL, null, gid - 12);
            }
          } else { // empty tile defaults to a wall
            newTile = new TileModel(TileModel.TileType.WALL, null, 13);
          }
          board.setTile(new PosVector2(rowNum, colNum), newTile);
          // This runs once per tile, so only the last call sees the completed board.
          physics.initBoardBounds(board);
        } else { // render entities in object layer on top
          if (gid != 0) {
            PosVector2 pos = board.boardPosToScreenPos(new PosVector2(rowNum, colNum));
            // In entity layers gid 1 is the player, 2 a paintbrush, 4 a stamp, and any other
            // non-zero gid a bucket.
            if (gid == 1) {
              playerModel = new PlayerModel(pos, 5f);
              playerSpawnPos = pos.cpy();
            } else {
              EntityModel enemy;
              if (gid == 2) {
                enemy = new PaintbrushModel(pos);
              } else if (gid == 4) {
                enemy = new StampModel(pos);
                prespawnedStamp = true;
              } else {
                enemy = new BucketModel(pos);
              }
              enemies.add(enemy);
            }
          }
        }
        colNum++;
      }
      layerNum++;
    }

    initTileSheetMap();

    // Only wall and spawn-hole tiles join the intro spawn animation. Ground and canvas tiles are
    // not queued.
    for (int r = 0; r < board.getNumRows(); r++) {
      for (int c = 0; c < board.getNumColumns(); c++) {
        TileModel t = board.getTile(new PosVector2(r, c));

        if (t.isWall() || t.isSpawn()) {
          board.getTilesToSpawn().add(t);
        }
      }
    }

    // The color list and the first queued enemy are set up only when the level has a colors entry.
    // Otherwise the previous color list is kept.
    if (lvlJson.has("colors")) {
      availableColors = new ArrayList<>();
      for (JsonValue c : lvlJson.get("colors")) {
        Colors parsed =
            switch (c.asString().toLowerCase()) {
              case "red" -> Colors.RED;
              case "purple" -> Colors.PURPLE;
              case "blue" -> Colors.BLUE;
              case "green" -> Colors.GREEN;
              case "yellow" -> Colors.YELLOW;
              case "orange" -> Colors.ORANGE;
              default -> Colors.BLANK;
            };

        // Unrecognized names parse to BLANK and are dropped. At least one valid color must remain,
        // since get(0) below and the modulo in update both need a non-empty list.
        if (parsed != Colors.BLANK) {
          availableColors.add(parsed);
        }
      }
      // start with the first available color
      colorIndex = 0;
      playerModel.setColor(availableColors.get(0));
      for (EntityModel spr : enemies) {
        spr.setColor(availableColors.get(0));
      }

      // A level with stamp spawns enabled but no pre-placed stamp queues a stamp as its first
      // spawn. In both branches stamp leaves spawnTypes before any other enemy is drawn, and
      // cleanBoard queues a new stamp whenever one is removed.
      if (!prespawnedStamp && spawnTypes.containsKey("stamp")) {
        nextSpawnTile = generateNextSpawnHole();
        PosVector2 screenPos = board.boardPosToScreenPos(nextSpawnTile);
        // Moves from the tile's screen point to its center. Example: with 64-pixel tiles that is
        // +32 in x and -32 in y.
        screenPos.moveInDir(new DirVector2(TILE_SIZE / 2f, -TILE_SIZE / 2f));
        nextEnemy = new StampModel(screenPos);
      } else {
        spawnTypes.remove("stamp");
        this.generateNextEnemy();
      }
      spawnTypes.remove("stamp");
    }
  }

  /**
   * Creates a new board model only from the json passed in, ignoring entities. This is just to get
   * the data from the level editor, nothing else.
   *
   * @param lvlJson The level entry holding the path to the level file
   * @return The board built from the level's tile layer
   */
  public BoardController createUntextured(JsonValue lvlJson) {
    // This builds a separate board and never registers it with physics. The availableColors field
    // on this controller is still replaced when the level has colors.
    BoardController untexturedBoard = new BoardController(rowCount, colCount, TILE_SIZE);
    String path = lvlJson.getString("path");
    JsonReader reader = new JsonReader();
    JsonValue level = reader.parse(Gdx.files.internal(path));
    JsonValue layers = level.get("layers");
    // only the first layer (tiles) is used
    int layerNum = 0;
    for (JsonValue each : layers) {
      JsonValue data = each.get("data");
      int rowNum = 0;
      int colNum = 0;

      for (JsonValue every : data) {
        if (colNum == colCount) {
          colNum = 0;
          rowNum++;
        }
        int gid = every.asInt();
        if (layerNum == 0) {
          TileModel newTile;
          if (gid != 0) {
            switch (gid) {
              case 5:
                newTile = new TileModel(TileModel.TileType.SPAWN_HOLE, null, 0);
                break;
              case 6:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.PURPLE, 0);
                break;
              case 7:
                newTile = new TileModel(TileModel.TileType.GROUND, null, 0);
                break;
              case 8:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.RED, 0);
                break;
              case 9:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.ORANGE, 0);
                break;
              case 10:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.YELLOW, 0);
                break;
              case 11:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.GREEN, 0);
                break;
              case 12:
                newTile = new TileModel(TileModel.TileType.CANVAS, Colors.BLUE, 0);
                break;
              default:
                newTile = new TileModel(TileModel.TileType.WALL, null, gid - 12);
            }
          } else { // empty tile defaults to a wall
            newTile = new TileModel(TileModel.TileType.WALL, null, 13);
          }

          untexturedBoard.setTile(new PosVector2(rowNum, colNum), newTile);
        }
        colNum++;
      }
      layerNum++;
    }
    // initTileSheetMap reads and rewrites the controller's own board, not untexturedBoard.
    initTileSheetMap();

    for (int r = 0; r < untexturedBoard.getNumRows(); r++) {
      for (int c = 0; c < untexturedBoard.getNumColumns(); c++) {
        TileModel t = untexturedBoard.getTile(new PosVector2(r, c));

        if (t.isWall() || t.isSpawn()) {
          untexturedBoard.getTilesToSpawn().add(t);
        }
      }
    }

    if (lvlJson.has("colors")) {
      availableColors = new ArrayList<>();
      for (JsonValue c : lvlJson.get("colors")) {
        Colors parsed =
            switch (c.asString().toLowerCase()) {
              case "red" -> Colors.RED;
              case "purple" -> Colors.PURPLE;
              case "blue" -> Colors.BLUE;
              case "green" -> Colors.GREEN;
              case "yellow" -> Colors.YELLOW;
              case "orange" -> Colors.ORANGE;
              default -> Colors.BLANK;
            };

        if (parsed != Colors.BLANK) {
          availableColors.add(parsed);
        }
      }
    }

    return untexturedBoard;
  }

  /**
   * Recomputes tile sheet offsets for every unpainted canvas tile. Bit i of the mask is set when
   * the neighbor in dirs[i] is off the board, not canvas, or already correct: bit 0 up, 1 right, 2
   * down, 3 left. Example: open above and to the left gives 1 | 8 = 9. Correct canvas and
   * non-canvas tiles get no entry, so the map is cleared first to drop stale ones.
   */
  private void initTileSheetMap() {
    // instead of LRUD, this is pretty much URLD
    DirVector2[] dirs =
        new DirVector2[] {DirVector2.UP, DirVector2.RIGHT, DirVector2.DOWN, DirVector2.LEFT};
    Map<PosVector2, Vector2> sheetMap = board.getTileSheetMap();
    sheetMap.clear();

    for (int r = 0; r < board.getNumRows(); r++) {
      for (int c = 0; c < board.getNumColumns(); c++) {
        PosVector2 pos = new PosVector2(r, c);
        TileModel tile = board.getTile(pos);
        if (!tile.isCanvas() || tile.isCorrect()) {
          continue;
        }
        int mask = 0;
        for (int i = 0; i < 4; i++) {
          PosVector2 neighbor = pos.cpy().moveInDir(dirs[i]);
          boolean exposed =
              neighbor.x < 0
                  || neighbor.x >= board.getNumRows()
                  || neighbor.y < 0
                  || neighbor.y >= board.getNumColumns()
                  || !board.getTile(neighbor).isCanvas()
                  || board.getTile(neighbor).isCorrect();
          if (exposed) {
            mask |= 1 << i;
          }
        }
        sheetMap.put(pos, board.maskToTileSheetOffset(mask));
      }
    }
  }

  /** Handles movement-related inputs for walking and dashing animations. */
  private void processMovement() {
    if (playerModel.getPlayerState() == PlayerModel.PlayerState.ATTACKED) {
      return;
    }

    if (playerModel.getPlayerState() == PlayerModel.PlayerState.WHACKING) {
      DirVector2 playerDir =
          new DirVector2(input.getHorizontalVelocity(), input.getVerticalVelocity());
      // Movement cancels a whack only after its animation passes frame 2. A dash cancels it at any
      // frame.
      boolean movingInput = playerDir.len() > 0 && playerModel.getWhackAnimationFrame() > 2;
      boolean dashInput = input.didPressDash();
      if (!movingInput && !dashInput) {
        playerModel.setVelocityVector(DirVector2.NO_DIR);
        return;
      } else {
        playerModel.setPlayerState(PlayerModel.PlayerState.REST);
        playerModel.resetWhackAnimation();
      }
    }

    DirVector2 playerDir =
        new DirVector2(input.getHorizontalVelocity(), input.getVerticalVelocity());

    // processing dashing-related logic
    if ((input.didPressDash())
        && playerModel.getPlayerState() != PlayerModel.PlayerState.SPAWNING
        && hasGameStarted) {
      // if you press dash without inputting any movement direction currently, default to last
      if (playerDir.epsilonEquals(Vector2.Zero)) {
        playerDir = playerModel.getDirectionVector2(playerModel.getFacing());
      }
      // processDash is called even when canDash is false; only the sound depends on it.
      if (playerModel.canDash()) {
        SoundEffectManager sounds = SoundEffectManager.getInstance();
        sounds.play("dash", soundDash, 0.15f * getSFXVolume());
      }
      playerModel.processDash(playerDir);
    }

    // Do not update movement direction or facing while in DASHING state (prevents mid-dash changes)
    if (playerModel.getPlayerState() != PlayerModel.PlayerState.DASHING) {
      playerModel.setAccelerationVector(playerDir);
    }
  }

  /**
   * Puts the player into WHACKING, facing the whack. Enemy hits are resolved later, in update's
   * hit-stop block. The call is ignored before the game starts, at 0 hearts, or while the player
   * is falling, spawning or attacked.
   */
  public void queueWhack(Vector2 whackDir) {
    if (!hasGameStarted
        || hearts == 0 // no hearts left
        || playerModel.getPlayerState() == PlayerModel.PlayerState.FALLING
        || playerModel.getPlayerState() == PlayerModel.PlayerState.SPAWNING
        || playerModel.getPlayerState() == PlayerModel.PlayerState.ATTACKED) {
      return;
    }

    playerModel.setPlayerState(PlayerModel.PlayerState.WHACKING);

    PlayerModel.Direction whackFacing;
    // Horizontal wins only when strictly larger, so a diagonal tie faces vertically. Positive y
    // faces BACK.
    if (Math.abs(whackDir.x) > Math.abs(whackDir.y)) {
      whackFacing = whackDir.x > 0 ? PlayerModel.Direction.RIGHT : PlayerModel.Direction.LEFT;
    } else {
      whackFacing = whackDir.y > 0 ? PlayerModel.Direction.BACK : PlayerModel.Direction.FRONT;
    }

    playerModel.setWhackFacing(whackFacing);

    SoundEffectManager sounds = SoundEffectManager.getInstance();
    sounds.play("whack one", soundWhackOne, 0.15f * getSFXVolume());
  }

  /** Handles the logic for whacking. */
  public void processWhack(int whackLevel, Vector2 whackDir) {
    // Unlike queueWhack, this resolves hits immediately and applies no state guards.
    playerModel.setPlayerState(PlayerModel.PlayerState.WHACKING);
    PlayerModel.Direction whackFacing;
    if (Math.abs(whackDir.x) > Math.abs(whackDir.y)) {
      whackFacing = whackDir.x > 0 ? PlayerModel.Direction.RIGHT : PlayerModel.Direction.LEFT;
    } else {
      whackFacing = whackDir.y > 0 ? PlayerModel.Direction.BACK : PlayerModel.Direction.FRONT;
    }
    playerModel.setWhackFacing(whackFacing);
    processEnemyWhacks(whackLevel);
  }

  /** Returns true if any enemy was whacked this frame/whack */
  public boolean processEnemyWhacks(int whackLevel) {
    Vector2 playerBoardPos = playerModel.getBoardPos(board);
    boolean didHitEnemy = false;
    // A normal whack hits at most one enemy per swing. alreadyHitEnemy blocks further level-1 hits
    // until update clears it after the whack's early frames. Charged whacks (level > 1) hit every
    // enemy in range. An empty enemy list returns false.
    if (enemies.isEmpty() || (whackLevel == 1 && alreadyHitEnemy)) {
      return didHitEnemy;
    }
    EntityModel closestEnemy = null;
    float closestDist = Float.MAX_VALUE;

    for (EntityModel sprite : enemies) {
      Vector2 enemyBoardPos = sprite.getBoardPos(board);

      if (sprite.getEntityState() == EntityModel.EntityState.WHACKED
          || sprite.getEntityState() == EntityModel.EntityState.DESPAWNING) {
        continue;
      }
      // stamps mid-leap cannot be whacked
      if (sprite instanceof StampModel) {
        StampModel stamp = (StampModel) sprite;
        if (stamp.getSpecialState() == StampModel.StampState.LEAP_TRANSITION
            || stamp.getSpecialState() == StampModel.StampState.LEAP_HOLD
            || stamp.getSpecialState() == StampModel.StampState.LANDING) {
          continue;
        }
        if (isEnemyInWhackRange(sprite) && !isWallInBetween(enemyBoardPos, playerBoardPos)) {
          // if fully charged, whack all possible enemies
          if (whackLevel > 1) {
            whackSprite(sprite, whackLevel);
            playEnemyHit(sprite);
            didHitEnemy = true;
          } else {
            // for non-fully-charged whacks, still track closest sprite
            float dist = sprite.getWorldPos().dirToPosVector(playerModel.getWorldPos()).len();
            if (dist < closestDist) {
              closestDist = dist;
              closestEnemy = sprite;
            }
          }
        }
      } else if (isEnemyInWhackRange(sprite) && !isWallInBetween(enemyBoardPos, playerBoardPos)) {
        if (whackLevel > 1) {
          whackSprite(sprite, whackLevel);
          playEnemyHit(sprite);
          didHitEnemy = true;
        } else {
          float dist = playerModel.getWorldPos().cpy().sub(sprite.getWorldPos()).len();
          if (dist < closestDist) {
            closestDist = dist;
            closestEnemy = sprite;
          }
        }
      }
    }

    // if have non-fully-charged whack, whack ONLY closest enemy
    if (whackLevel <= 1 && closestEnemy != null) {
      if (isEnemyInWhackRange(closestEnemy)
          && !isWallInBetween(closestEnemy.getBoardPos(board), playerBoardPos)) {
        whackSprite(closestEnemy, whackLevel);
        playEnemyHit(closestEnemy);
        didHitEnemy = true;
        alreadyHitEnemy = true;
      }
    }
    return didHitEnemy;
  }

  /**
   * An enemy is in range when it is closer than two tiles (under 128 pixels with 64-pixel tiles)
   * and strictly within 45 degrees either side of the whack direction. That direction is always
   * cardinal.
   */
  public boolean isEnemyInWhackRange(EntityModel enemy) {
    DirVector2 whackDirection = whackDirection();
    DirVector2 playerToEnemy = playerModel.getWorldPos().dirToPosVector(enemy.getWorldPos());
    return playerToEnemy.len() < TILE_SIZE * 2
        && Math.abs(playerToEnemy.angleRad(whackDirection)) < Math.PI / 4;
  }

  public void playEnemyHit(EntityModel sprite) {
    SoundEffectManager sounds = SoundEffectManager.getInstance();
    if (sprite instanceof BucketModel) {
      sounds.play("hit bucket", soundHitBucket, 0.2f * getSFXVolume());
    } else if (sprite instanceof PaintbrushModel) {
      sounds.play("hit paintbrush", soundHitPaintbrush, 0.3f * getSFXVolume());
    } else {
      sounds.play("hit stamp", soundHitStamp, 0.3f * getSFXVolume());
    }
  }

  /** Returns the tiles (by board coords) that can be whacked in the current whack direction. */
  private ArrayList<Vector2> whackableTiles() {
    Vector2 playerBoardPos = playerModel.getBoardPos(board);
    ArrayList<Vector2> whackableTiles = new ArrayList<>();
    Vector2 whackDirection = whackDirection();
    int dRow = (int) (-1 * whackDirection.y);
    int dCol = (int) (whackDirection.x);
    float row = playerBoardPos.x;
    float col = playerBoardPos.y;
    int numRows = board.getNumRows();
    int numCols = board.getNumColumns();

    whackableTiles.add(new Vector2(row, col)); // whacked tile is also painted

    if (dRow == 0 && dCol == 1) { // RIGHT
      if (col + 2 < numCols) {
        whackableTiles.add(new Vector2(row, col + 2));
        if (row - 1 >= 0) {
          whackableTiles.add(new Vector2(row - 1, col + 2));
        }
        if (row + 1 < numRows) {
          whackableTiles.add(new Vector2(row + 1, col + 2));
        }
      }
      if (col + 1 < numCols) {
        whackableTiles.add(new Vector2(row, col + 1));
        if (row - 1 >= 0) {
          whackableTiles.add(new Vector2(row - 1, col + 1));
        }
        if (row + 1 < numRows) {
          whackableTiles.add(new Vector2(row + 1, col + 1));
        }
      }
    } else if (dRow == -1 && dCol == 1) { // UP RIGHT
      if (row - 1 >= 0 && col + 1 < numCols) { // if both are in bounds
        whackableTiles.add(new Vector2(row - 1, col + 1));
        whackableTiles.add(new Vector2(row, col + 1));
        whackableTiles.add(new Vector2(row - 1, col));
      } else if (row - 1 >= 0) { // goes out of bounds rightwards
        whackableTiles.add(new Vector2(row - 1, col));
      } else if (col + 1 < numCols) { // goes out of bounds upwards
        whackableTiles.add(new Vector2(row, col + 1));
      }
    } else if (dRow == -1 && dCol == 0) { // UP
      if (row - 2 >= 0) {
        whackableTiles.add(new Vector2(row - 2, col));
        if (col - 1 >= 0) {
          whackableTiles.add(new Vector2(row - 2, col - 1));
        }
        if (col + 1 < numCols) {
          whackableTiles.add(new Vector2(row - 2, col + 1));
        }
      }
      if (row - 1 >= 0) {
        whackableTiles.add(new Vector2(row - 1, col));
        if (col - 1 >= 0) {
          whackableTiles.add(new Vector2(row - 1, col - 1));
        }
        if (col + 1 < numCols) {
          whackableTiles.add(new Vector2(row - 1, col + 1));
        }
      }
    } else if (dRow == -1 && dCol == -1) { // UP LEFT
      if (row - 1 >= 0 && col - 1 >= 0) { // if both are in bounds
        whackableTiles.add(new Vector2(row - 1, col - 1));
        whackableTiles.add(new Vector2(row, col - 1));
        whackableTiles.add(new Vector2(row - 1, col));
      } else if (row - 1 >= 0) { // goes out of bounds leftwards
        whackableTiles.add(new Vector2(row - 1, col));
      } else if (col - 1 >= 0) { // goes out of bounds upwards
        whackableTiles.add(new Vector2(row, col - 1));
      }
    } else if (dRow == 0 && dCol == -1) { // LEFT
      if (col - 2 >= 0) {
        whackableTiles.add(new Vector2(row, col - 2));
        if (row - 1 >= 0) {
          whackableTiles.add(new Vector2(row - 1, col - 2));
        }
        if (row + 1 < numRows) {
          whackableTiles.add(new Vector2(row + 1, col - 2));
        }
      }
      if (col - 1 >= 0) {
        whackableTiles.add(new Vector2(row, col - 1));
        if (row - 1 >= 0) {
          whackableTiles.add(new Vector2(row - 1, col - 1));
        }
        if (row + 1 < numRows) {
          whackableTiles.add(new Vector2(row + 1, col - 1));
        }
      }
    } else if (dRow == 1 && dCol == -1) { // DOWN LEFT
      if (row + 1 < numRows && col - 1 >= 0) { // if both are in bounds
        whackableTiles.add(new Vector2(row + 1, col - 1));
        whackableTiles.add(new Vector2(row, col - 1));
        whackableTiles.add(new Vector2(row + 1, col));
      } else if (row + 1 < numRows) { // goes out of bounds leftwards
        whackableTiles.add(new Vector2(row + 1, col));
      } else if (col - 1 >= 0) { // goes out of bounds downwards
        whackableTiles.add(new Vector2(row, col - 1));
      }
    } else if (dRow == 1 && dCol == 0) { // DOWN
      if (row + 2 < numRows) {
        whackableTiles.add(new Vector2(row + 2, col));
        if (col - 1 >= 0) {
          whackableTiles.add(new Vector2(row + 2, col - 1));
        }
        if (col + 1 < numCols) {
          whackableTiles.add(new Vector2(row + 2, col + 1));
        }
      }
      if (row + 1 < numRows) {
        whackableTiles.add(new Vector2(row + 1, col));
        if (col - 1 >= 0) {
          whackableTiles.add(new Vector2(row + 1, col - 1));
        }
        if (col + 1 < numCols) {
          whackableTiles.add(new Vector2(row + 1, col + 1));
        }
      }
    } else { // DOWN RIGHT
      if (row + 1 < numRows && col + 1 < numCols) { // if both are in bounds
        whackableTiles.add(new Vector2(row + 1, col + 1));
        whackableTiles.add(new Vector2(row, col + 1));
        whackableTiles.add(new Vector2(row + 1, col));
      } else if (row + 1 < numRows) { // goes out of bounds rightwards
        whackableTiles.add(new Vector2(row + 1, col));
      } else if (col + 1 < numCols) { // goes out of bounds downwards
        whackableTiles.add(new Vector2(row, col + 1));
      }
    }
    return whackableTiles;
  }

  /**
   * Returns the cardinal direction from the player toward the mouse.
   *
   * @return The current whack direction.
   */
  public DirVector2 whackDirection() {
    // Shifts the mouse by the board's top and left margins so it can be compared with the player's
    // world position. The Y term goes first.
    PosVector2 worldCalibratedMousePos =
        new PosVector2(input.getMouseY() - board.getTopSpace(), input.getMouseX() - board.getLeftSpace());
    PosVector2 playerPos = playerModel.getWorldPos();
    DirVector2 playerToMouse = playerPos.dirToPosVector(worldCalibratedMousePos);
    // if mouse is UP, RIGHT, DOWN, or LEFT
    float angle = playerToMouse.angleRad(DirVector2.RIGHT);
    if (angle >= -Math.PI / 4 && angle <= Math.PI / 4) {
      // Copies are returned because callers scale the result in place, as whackSprite does with
      // stepDir.
      return DirVector2.RIGHT.cpy();
    } else if (angle >= Math.PI / 4 && angle <= 3 * Math.PI / 4) {
      return DirVector2.UP.cpy();
    } else if ((angle >= 3 * Math.PI / 4 && angle <= Math.PI) || angle < -3 * Math.PI / 4) {
      return DirVector2.LEFT.cpy();
    } else {
      return DirVector2.DOWN.cpy();
    }
  }

  /** Checks if there is a spawn hole on the line between two board positions. */
  private boolean isHoleInBetween(Vector2 enemyPos, Vector2 playerPos) {
    // This is the same line walk as isWallInBetween, but it looks for spawn holes. The start tile
    // counts and the end tile does not.
    int ex = (int) enemyPos.x;
    int ey = (int) enemyPos.y;
    int px = (int) playerPos.x;
    int py = (int) playerPos.y;

    int dx = Math.abs(ex - px);
    int dy = Math.abs(ey - py);
    int sx = (ex < px) ? 1 : -1;
    int sy = (ey < py) ? 1 : -1;
    int error = dx - dy;

    while (ex != px || ey != py) {
      if (board.getTile(new PosVector2(ex, ey)).isSpawn()) {
        return true;
      }

      int error2 = 2 * error;

      if (error2 > -dy) {
        error -= dy;
        ex += sx;
      }
      if (error2 < dx) {
        error += dx;
        ey += sy;
      }
    }

    return false;
  }

  /** Checks if there is a wall between the ground model and the sprite in the tile map. */
  public boolean isWallInBetween(Vector2 enemyPos, Vector2 playerPos) {
    // line (drawn on board) between the player and sprite

    // Convert the positions to integers
    int ex = (int) enemyPos.x;
    int ey = (int) enemyPos.y;
    int px = (int) playerPos.x;
    int py = (int) playerPos.y;

    // Calculate the differences between the two points
    int dx = Math.abs(ex - px);
    int dy = Math.abs(ey - py);

    // Determine the directions to step in
    int sx = (ex < px) ? 1 : -1;
    int sy = (ey < py) ? 1 : -1;

    // Initialize the error variable
    int error = dx - dy;

    // Using Bresenham's line algorithm to get the intermediate points
    while (ex != px || ey != py) {
      // The enemy's own tile is the first one tested, and the loop stops before the player's tile.
      // Example: enemy (2,2) and player (2,5) test (2,2), (2,3) and (2,4). Positions are truncated
      // to ints, and equal positions test nothing and return false.
      if (board.getTile(new PosVector2(ex, ey)).isWall()) {
        return true;
      }

      // Adjust the error and step in x or y direction
      int error2 = 2 * error;
      if (error2 > -dy) {
        error -= dy;
        ex += sx;
      }
      if (error2 < dx) {
        error += dx;
        ey += sy;
      }
    }

    return false;
  }

  /**
   * Only the first whack on an enemy sets WHACKED, plays sounds and paints. Later whacks only
   * replay the particle.
   */
  private void whackSprite(EntityModel sprite, int whackLevel) {
    if (sprite.getEntityState() != EntityModel.EntityState.WHACKED) {
      sprite.setEntityState(EntityModel.EntityState.WHACKED);

      SoundEffectManager sounds = SoundEffectManager.getInstance();
      // play audio based on whack level
      if (whackLevel == 1) { // normal whack
        sounds.play("whack two", soundWhackTwo, 0.15f * getSFXVolume());
      } else if (whackLevel == 2) { // fully charged whack
        sounds.play("whack two", soundWhackTwo, 0.15f * getSFXVolume());
        sounds.play("whack three", soundWhackThree, 0.25f * getSFXVolume());
      } else {
        sounds.play("whack two", soundWhackTwo, 0.15f * getSFXVolume());
        // Special streak sound. Currently just using whack three, but having something new would
        // be great to indicate a streak
        sounds.play("whack three", soundWhackThree, 0.25f * getSFXVolume());
      }

      // paint final tile if blank and whacked
      PosVector2 enemyGridPos = sprite.getBoardPos(board);
      // result all the tiles to paint based on enemy offset, whack direction, and whack level
      DirVector2 stepDir = whackDirection();
      List<DirVector2> offsets = sprite.getSplatteredTiles(whackLevel, stepDir);
      // Paintbrushes do not splatter here. They paint the tile under them on every frame while
      // WHACKED, in updateSprites.
      if (!(sprite instanceof PaintbrushModel)) {
        for (DirVector2 offset : offsets) {
          PosVector2 tile = enemyGridPos.cpy().moveInDir(offset);
          // A splatter tile is painted only when it is on the board and no wall lies on the line
          // from it back to the enemy's tile. That includes the splatter tile itself being a wall.
          if (tile.x < board.getNumRows()
              && tile.x >= 0
              && tile.y >= 0
              && tile.y < board.getNumColumns()
              && !isWallInBetween(tile, enemyGridPos)) {
            board.colorTileIfPossible(tile, sprite.getColor());
          }
        }
      } else { // push the paintbrush model back
        // update world position based on the half tile offset on a board pos
        DirVector2 centerOffset = new DirVector2(TILE_SIZE / 2f, -TILE_SIZE / 2f);
        // The brush is recentered on its tile so the push starts from the tile center.
        sprite.setWorldPos(board.boardPosToScreenPos(enemyGridPos).moveInDir(centerOffset));

        // The push speed is 40% of the brush's whack range, so a range of 100 gives 40. stepDir is
        // a fresh copy, so scaling it touches nothing else.
        float force = ((PaintbrushModel) sprite).getWhackRange(whackLevel) * 0.4f;
        sprite.setVelocityVector(stepDir.scl(force));
      }
    }
    // Regardless, trigger the fade, even if the enemy was already in a WHACKED state
    sprite.triggerParticle(whackLevel, whackDirection());
  }

  /**
   * A started tile is removed from tilesToSpawn, so each tile starts once. Tiles leave
   * spawningTiles when progressTileScale reports them finished.
   */
  private void progressTileSpawn() {
    // Each call starts spawning one random tile and advances the ones already spawning
    if (!board.getAllBegunSpawn()) {
      ArrayList<TileModel> tilesToSpawn = board.getTilesToSpawn();
      if (!tilesToSpawn.isEmpty()) {
        TileModel randomTile = tilesToSpawn.get(MathUtils.random.nextInt(tilesToSpawn.size()));
        spawningTiles.add(randomTile);
        tilesToSpawn.remove(randomTile);
      }
    }

    Iterator<TileModel> it = spawningTiles.iterator();
    while(it.hasNext()){
      TileModel tile = it.next();
      boolean finished = board.progressTileScale(tile);
      if(finished){
        it.remove();
      }
    }
  }

  /**
   * Determines whether player collides with enemy. If so, then they take a hit and lose a heart;
   * on the last heart they start falling instead.
   */
  private void checkIfAttacked() {
    PosVector2 playerPos = playerModel.getWorldPos();

    for (EntityModel spr : enemies) {
      if (spr.getEntityState() == EntityModel.EntityState.WHACKED
          || spr.getEntityState() == EntityModel.EntityState.DESPAWNING) {
        continue;
      }

      PosVector2 spritePos = spr.getWorldPos();
      float dx = playerPos.x - spritePos.x;
      float dy = playerPos.y - spritePos.y;

      // Contact means within 30 pixels on each axis. Level 1 never deals damage, and immunity
      // blocks it.
      if (Math.abs(dx) < 30 && Math.abs(dy) < 30 && !playerModel.isImmune()
        && currentLevelNumber != 1) {
          boolean shouldHit = false;

          if (spr instanceof StampModel) {
            StampModel stamp = (StampModel) spr;
            // Stamps hurt only when on the ground and not stunned.
            shouldHit = !stamp.isInAir()
              && stamp.getSpecialState() != StampModel.StampState.STUN;
          } else {
            shouldHit = true;
          }

          if (shouldHit) {
            if (hearts >= 1) {
              SoundEffectManager sounds = SoundEffectManager.getInstance();
              sounds.play("hurt", soundHurt, 0.2f * getSFXVolume());
            }

            hearts--;

            // The last heart starts a fall instead of a knockback.
            if (hearts == 0) {
              playerModel.setPlayerState(PlayerModel.PlayerState.FALLING);
            } else {
              DirVector2 impulseDir = spritePos.dirToPosVector(playerPos);

              // Knockback is a unit vector from the enemy to the player. On an exact overlap it is
              // zero.
              if (impulseDir.len() > 0) {
                impulseDir.nor();
              } else {
                impulseDir.set(0, 0);
              }

              playerModel.processGetHitWithImpulse(impulseDir);
            }
          }
        }
    }
  }

  // Updates player and enemy states if they are inside a hole
  private void enforceHoles(BoardController board) {
    // check if player should fall into a hole
    if (board.getTile(playerModel.getBoardPos(board)).isSpawn()) {
      // Standing on a spawn hole costs a heart and starts a fall, except while immune or on level
      // 1.
      if (!playerModel.isImmune() && currentLevelNumber != 1) {
        hearts--;
        playerModel.processGetHit();
        playerModel.setPlayerState(PlayerModel.PlayerState.FALLING);
        SoundEffectManager sounds = SoundEffectManager.getInstance();
        sounds.play("fall", soundFall, 0.25f * getSFXVolume());
      }
    }

    for (EntityModel spr : enemies) {
      // Enemies in SPAWN are exempt because they start inside holes. Buckets never despawn from
      // holes, and stamps do only once landed.
      if (spr.getEntityState() != EntityModel.EntityState.SPAWN) {
        if (spr instanceof StampModel) {
          StampModel stamp = (StampModel) spr;

          if (!stamp.isInAir()
              && board.getTile(spr.getBoardPos(board)).isSpawn()
              && spr.getEntityState() != EntityModel.EntityState.SPAWN) {
            spr.setEntityState(EntityModel.EntityState.DESPAWNING);
          }
        } else if (!(spr instanceof BucketModel)) {
          if (board.getTile(spr.getBoardPos(board)).isSpawn()
              && spr.getEntityState() != EntityModel.EntityState.SPAWN) {
            spr.setEntityState(EntityModel.EntityState.DESPAWNING);
          }
        }
      }
    }
  }

  /** Update the game loop by one frame. */
  public void update() {
    float dt = Gdx.graphics.getDeltaTime();
    board.updateEdgeAnimation(dt);
    board.updateGlitchAnimations(dt);
    if (levelWon) {
      board.updateConfettiAnimation(dt);
    }
    if (playerModel.getPlayerState() == PlayerModel.PlayerState.SPAWNING) {
      playerModel.updateSpawnAnimation(dt);
    }

    // Until the game starts, the charge time is cleared so a held button cannot carry a charge
    // into play.
    if(!hasGameStarted){ // handle spawing mechanics and tile animations
      input.resetChargedTime();
      // The cooldown is reset rather than accumulated, so at most one step runs per frame. At
      // 0.0095 s, which is below a 60 fps frame of about 0.0167 s, that means one step on nearly
      // every frame.
      tileSpawnCooldown -= dt;
      if (tileSpawnCooldown <= 0f){
        progressTileSpawn();
        tileSpawnCooldown = TILE_SPAWN_INTERVAL;
      }

      // CONDITION FOR GAME TO BE ABLE TO START: ALL TILES HAVE SPAWNED, NO ONGOING TILE SPAWNS,
      // AND IF THERE'S A SPAWN, PLAYER MUST HAVE BEEN SHOWN TO PLAY SPAWN ANIMATION
      if(board.getAllBegunSpawn() && spawningTiles.isEmpty() && playerModel.getHasPlayedSpawn()){
        hasGameStarted = true;
      }
    }

    // handle hit stop on whack animation
    if (hitStopFlag
        && playerModel.getPlayerState() == PlayerModel.PlayerState.WHACKING
        && playerModel.getWhackAnimationFrame() == 0) { // frame index 0 is after first update
      // only activates if an enemy will be hit by whack
      if (processEnemyWhacks(whackLevel)) { // process whacks on state change
        // This check runs on frame 0 of the whack animation. hitStopFlag clears only when
        // something was hit, so a miss keeps checking on any later update still at frame 0. The
        // freeze lasts 0.06 s for a normal whack and 0.09 s for a charged one.
        hitStopTimer = (whackLevel == 1) ? HIT_STOP_INTERVAL : CHARGE_HIT_STOP_INTERVAL;
        hitStopFlag = false; // set to false, since whacks have been processed
      }
    }

    // While frozen, update returns here. Only the board animations, the player's spawn animation
    // and the intro tile spawns above keep running. A dash pressed during the freeze is replayed
    // once the freeze ends.
    if (hitStopTimer > 0f) {
      if (input.didPressDash()) {
        dashBuffered = true;
      }

      hitStopTimer -= Gdx.graphics.getDeltaTime();
      return;
    }

    if (dashBuffered) {
      dashBuffered = false;

      // This matches the dash handling in processMovement: with no held direction the dash goes
      // toward the facing direction, and the sound plays only when a dash is possible.
      DirVector2 playerDir =
          new DirVector2(input.getHorizontalVelocity(), input.getVerticalVelocity());

      if (playerDir.epsilonEquals(Vector2.Zero)) {
        playerDir = playerModel.getDirectionVector2(playerModel.getFacing());
      }

      if (playerModel.canDash()) {
        SoundEffectManager sounds = SoundEffectManager.getInstance();
        sounds.play("dash", soundDash, 0.15f * getSFXVolume());
      }

      playerModel.processDash(playerDir);
    }

    // if mid-level transition, don't check attacked or move
    if (!isLevelWon()) {
      checkIfAttacked();
      processMovement();
    }
    // updating holes here since it needs to check processMovement for enemies
    enforceHoles(board);

    // update time (EXCEPT during tutorial levels)
    if (currentLevelNumber != 1
        && currentLevelNumber != 2
        && currentLevelNumber != 3
        && currentLevelNumber != 4
        && currentLevelNumber != 5) {
      // Time accrues only on non-tutorial levels, only until the board passes 0.99, and never
      // during the player's spawn animation.
      if (board.getPercentage() <= 0.99f
          && playerModel.getPlayerState() != PlayerModel.PlayerState.SPAWNING) {
        time += Gdx.graphics.getDeltaTime();
      }
    }

    // Update player facing direction (for animation)
    playerModel.setFacing(input.getLastDirection());

    if (input.didWhackLevelChange()) {
      whackLevel = input.getWhackLevel();

      SoundEffectManager sounds = SoundEffectManager.getInstance();
      sounds.play("whack change", soundWhackChange, 0.2f * getSFXVolume());
    }

    // Player can whack again when not whacking or past the whack's early frames
    boolean doneWithWhack =
        playerModel.getPlayerState() != PlayerModel.PlayerState.WHACKING
            || playerModel.getWhackAnimationFrame() > 2;

    boolean isFalling = playerModel.getPlayerState() == PlayerModel.PlayerState.FALLING;

    // alreadyHitEnemy is reset only here, so a normal whack can land again once the previous whack
    // passes frame 2.
    if ((doneWithWhack && !isFalling) && !levelWon) {
      alreadyHitEnemy = false;

      // If whack button was released this frame, queue the whack
      if (input.didReleaseWhack()) {
        playerModel.setHasCharged(false);
        playerModel.setIsCharging(false);
        hitStopFlag = false;

        // direction toward the mouse determines whack range
        DirVector2 mouseDir = whackDirection();
        // This arms the enemy-hit check in the hit-stop block of later updates.
        hitStopFlag = true;
        playerModel.resetWhackAnimation();
        queueWhack(mouseDir);
      } else if (input.isChargingWhack() && input.getWhackChargeTime() > 0.08f) {
        playerModel.setIsCharging(true);
      } else {
        playerModel.setIsCharging(false);
        whackLevel = 1;
      }
    }

    // If the color cycle input was pressed, switch to the next available color
    if (input.didCycleColor()) {
      // The modulo wraps the index, so with 3 colors index 2 goes back to 0. An empty list would
      // divide by zero.
      colorIndex = (colorIndex + 1) % availableColors.size();
      playerModel.setColor(availableColors.get(colorIndex));

      // update all enemy colors live as well
      for (EntityModel spr : enemies) {
        // stamps can change color after whack and before despawing
        if (spr instanceof StampModel || spr.getEntityState() != EntityModel.EntityState.WHACKED) {
          spr.setColor(availableColors.get(colorIndex));
        }
      }

      // only play sound if color actually changed (more than 1 available color)
      if (availableColors.size() != 1) {
        SoundEffectManager sounds = SoundEffectManager.getInstance();
        sounds.play("change color", soundChangeColor, 0.35f * getSFXVolume());
      }
    }

    if (!isLevelWon()) {
      updateSprites(playerModel, enemies);
      physics.update(playerModel, enemies, board);
    }

    for (EntityModel spr : enemies) {
      spr.updateAnimation(dt);
      if (spr.getEntityState() == EntityModel.EntityState.WHACKED) {
        spr.updateParticleAnimation(dt);
      }
      if (hasGameStarted) {
        spr.update(dt);
      }

      // spawn sound only happens once when spawning first time
      if (spr.getHasFinishedPlayingSpawnFirstTime()) {
        SoundEffectManager sounds = SoundEffectManager.getInstance();
        sounds.play("enemy spawn", soundEnemySpawn, 0.15f * getSFXVolume());
      }
    }
    if(hasGameStarted){
      playerModel.update(dt);
    }

    // This fires once per level because levelWon stays true until reset. Every enemy is stopped
    // and sent to DESPAWNING, and cleanBoard then removes them.
    if (board.getPercentage() >= percentage && !levelWon) {
      levelWon = true;

      SoundEffectManager sounds = SoundEffectManager.getInstance();
      sounds.play("win", soundWin, 0.8f * getSFXVolume());

      playerModel.setPlayerState(PlayerModel.PlayerState.WIN_TRANSITION);

      // Also reset player and enemy movement for end of level
      playerModel.setVelocityVector(DirVector2.NO_DIR);
      playerModel.setAccelerationVector(DirVector2.NO_DIR);
      for (EntityModel enemy : enemies) {
        enemy.setVelocityVector(DirVector2.NO_DIR);
        enemy.setEntityState(EntityModel.EntityState.DESPAWNING);
      }
    }

    if (playerModel.getPlayerState() == PlayerModel.PlayerState.WHACKING) {
      // Update player whack cooldown animation
      playerModel.updateWhackAnimation(dt);

    } else if (playerModel.getPlayerState() == PlayerModel.PlayerState.FALLING) {
      playerModel.updateFallAnimation(dt);
    } else if (playerModel.getPlayerState() == PlayerModel.PlayerState.ATTACKED) {
      playerModel.updateAttackedAnimation(dt);
    } else if (playerModel.getPlayerState() == PlayerModel.PlayerState.WIN_TRANSITION
        || playerModel.getPlayerState() == PlayerModel.PlayerState.WIN_LOOP) {
      playerModel.updateWinAnimation(dt);
    } else {
      // Don't call this when immobile - will overwrite animation timer set during the attacked
      // state.
      if (!playerModel.isImmobile()) {
        playerModel.updateAnimation(dt);
      } else {
        playerModel.updateIdleAnimation(dt);
      }
    }

    // After a fall the player returns to the starting position copied during import.
    if (playerModel.didFallJustFinish()) {
      playerModel.setWorldPos(playerSpawnPos);
      playerModel.processGetHit();
    }

    if (playerModel.getPlayerState() == PlayerModel.PlayerState.FALLING
        || playerModel.getPlayerState() == PlayerModel.PlayerState.ATTACKED) {
      input.resetChargedTime();
      playerModel.setHasCharged(false);
    }

    if (playerModel.getHasCharged()) {
      playerModel.updateChargedLoopAnimation(dt);
    } else if (playerModel.getIsCharging()) {
      playerModel.updateChargedTransitionAnimation(dt);
    }

    // handle enemy spawning
    spawnTimer -= dt;

    // if an enemy was whacked earlier while no indicator was active, trigger early
    if (spawnQueued && !indicatorTriggered && spawnTimer > indicatorTime) {
      // A removed enemy cuts the wait short. Example: with 6 s left the timer drops to 1 s, so the
      // indicator shows now and the spawn follows 1 s later.
      spawnTimer = indicatorTime;
      spawnQueued = false;
    }

    // spawnTimer counts down from spawnInterval. When indicatorTime (1 s) remains and the enemy
    // cap has room, the next hole starts its indicator. At 0 an enemy spawns only if the indicator
    // fired and there is still room, and the timer restarts either way.
    if (spawnTimer <= indicatorTime && nextSpawnTile != null && enemies.size() < maxEnemies) {
      TileModel tile = board.getTile(nextSpawnTile);
      if (tile.getGlitchState() == TileModel.GlitchState.INACTIVE) {
        tile.setGlitchState(TileModel.GlitchState.INDICATING);
        indicatorTriggered = true;
      }
    }

    if (spawnTimer <= 0) {
      if (indicatorTriggered && enemies.size() < maxEnemies) {
        spawnRandomEnemy();
      }
      spawnTimer = spawnInterval;
      indicatorTriggered = false;
    }

    cleanBoard();

    if (hearts <= 0) {
      gameOver = true;

      // hide player and stop enemies
      playerModel.setRender(false);
      for (EntityModel enemy : enemies) {
        enemy.setVelocityVector(DirVector2.NO_DIR);
      }
    }
  }

  public BoardController getBoard() {
    return board;
  }

  /**
   * Tells the view to draw the current model elements of the game.
   *
   * @param batch The sprite batch to draw to.
   */
  public void draw(SpriteBatch batch) {
    // The whack direction is recomputed on each draw from the current mouse position.
    view.renderLevel(
        currentLevelNumber,
        board,
        playerModel,
        enemies,
        playerModel.isImmune(),
        hearts,
        whackLevel,
        whackDirection(),
        input.getMouseX(),
        input.getMouseY(),
        batch,
        nextEnemy,
        time,
        starThresholds,
        hasGameStarted,
        levelWon,
        gameOver,
        availableColors,
        hitStopTimer,
        this
    );
  }

  /** Resets state for new level. */
  public void reset() {
    playerModel.reset();
    board.reset();

    for (int i = 0; i < enemies.size(); i++) {
      EntityModel spr = enemies.get(i);
      spr.reset();
    }

    hearts = maxHearts;
    gameOver = false;
    levelWon = false;
    // any other input state (for example color/direction) should be reset
    input.reset();

    // reset level-specific mechanics
    spawnTimer = spawnInterval;
    view.resetWinState();

    indicatorTriggered = false;
    time = 0f;

    // Rerolls the queued enemy and its hole for the fresh attempt.
    generateNextEnemy();
    spawnQueued = false;

    // Sends update back through the intro branch until the start condition holds again.
    hasGameStarted = false;
    spawningTiles.clear();
    tileSpawnCooldown = 0f;
    dashBuffered=false;
  }

  public void cleanBoard() {
    int countBefore = enemies.size();

    // remove despawned enemies from board model
    enemies.removeIf(
        spr -> {
          // After a win every enemy is a removal candidate. Typed enemies are removed once their
          // despawn animation has played, or, after a win, once it reaches frame 8. Any other type
          // is removed at once.
          if (spr.getEntityState() == EntityModel.EntityState.DESPAWNING || levelWon) {
            if (spr instanceof StampModel) {
              boolean shouldRemove = ((StampModel) spr).getHasPlayedDespawn()
                || (((StampModel) spr).getDespawnAnimationFrame() >= StampModel.TOTAL_DESPAWN_FRAMES && levelWon);

              // Removing a stamp queues a replacement stamp at a random hole, overwriting whatever
              // enemy was queued.
              if (shouldRemove) {
                nextSpawnTile = generateNextSpawnHole();
                PosVector2 screenPos = board.boardPosToScreenPos(nextSpawnTile);
                screenPos.moveInDir(new DirVector2(TILE_SIZE / 2f, -TILE_SIZE / 2f));
                nextEnemy = new StampModel(screenPos);
              }

              return shouldRemove;
            } else if (spr instanceof BucketModel) {
              return ((BucketModel) spr).getHasPlayedDespawn()
                  || (((BucketModel) spr).getDespawnAnimationFrame() >= BucketModel.TOTAL_DESPAWN_FRAMES && levelWon);
            } else if (spr instanceof PaintbrushModel) {
              return ((PaintbrushModel) spr).getHasPlayedDespawn()
                  || (((PaintbrushModel) spr).getDespawnAnimationFrame() >= PaintbrushModel.TOTAL_DESPAWN_FRAMES && levelWon);
            } else {
              return true;
            }
          }
          return false;
        });

    // if any despawn and we're below cap, queue indicator
    if (enemies.size() < countBefore && enemies.size() < maxEnemies && !indicatorTriggered && !levelWon) {
      spawnQueued = true;
    }
  }

  private void spawnRandomEnemy() {
    if (!levelWon && !gameOver) {
      enemies.add(nextEnemy);
      // The spawned enemy takes the player's current color.
      nextEnemy.setColor(playerModel.getColor());
      generateNextEnemy();
    }
  }

  /**
   * Picks a spawn hole uniformly at random. With no holes it returns ORIGIN.
   */
  private PosVector2 generateNextSpawnHole() {
    ArrayList<PosVector2> spawnTiles = new ArrayList<>();
    for (int r = 0; r < board.getNumRows(); r++) {
      for (int c = 0; c < board.getNumColumns(); c++) {
        PosVector2 pos = new PosVector2(r, c);
        if (board.getTile(pos).isSpawn()) {
          spawnTiles.add(pos);
        }
      }
    }
    if (spawnTiles.isEmpty()) {
      return PosVector2.ORIGIN;
    }
    return spawnTiles.get((int) (Math.random() * spawnTiles.size()));
  }

  private void generateNextEnemy() {
    // With no spawn types left, no hole is chosen and nothing spawns until cleanBoard queues a
    // stamp; nextEnemy keeps its value.
    if (spawnTypes.isEmpty()) {
      nextSpawnTile = null;
      return;
    }

    PosVector2 hole = generateNextSpawnHole();
    nextSpawnTile = hole; // for glitch yellow indicator behavior
    PosVector2 screenPos = board.boardPosToScreenPos(hole);
    screenPos.moveInDir(new DirVector2(TILE_SIZE / 2f, -TILE_SIZE / 2f));

    // choose based on spawn type probabilities
    int numEnemies = enemies.size();
    // This loop writes currentSpawnRates only for keys now in spawnTypes. Entries written by
    // earlier calls stay in the map and still take part in the draw.
    for (Map.Entry<String, Float> entry : spawnTypes.entrySet()) {
      String type = entry.getKey();
      int i = switch (type) {
        case "brush" -> (int) enemies.stream().filter(e -> e instanceof PaintbrushModel).count();
        case "bucket" -> (int) enemies.stream().filter(e -> e instanceof BucketModel).count();
        default -> (int) enemies.stream().filter(e -> e instanceof StampModel).count();
      };

      // With no enemies this is 0/0f, which is NaN. The >= test below is then false for every
      // type, so every diff is 0 and the fallback picks a type uniformly at random.
      float ratio = i / (float) numEnemies;
      float intendedRatio = entry.getValue();
      // A type's weight is how far its live share falls below its target, and never negative.
      // Example: targets brush 0.4 and bucket 0.4, with 2 brushes and 1 bucket alive, give brush
      // 0.4 - 0.67 -> 0 and bucket 0.4 - 0.33 = 0.07. Only the bucket has weight then.
      float diff = (intendedRatio - ratio) >= 0 ? intendedRatio - ratio : 0;
      currentSpawnRates.put(type, diff);
    }

    String enemyType;

    if (currentSpawnRates.values().stream().allMatch(r -> r == 0)) {
      // if all diffs are 0, then just pick a random category

      enemyType = new ArrayList<>(spawnTypes.keySet()).get((int) (Math.random() * spawnTypes.size()));
    } else {
      enemyType = getStringByProbability(currentSpawnRates);
    }

    switch (enemyType) {
      case "brush" -> nextEnemy = new PaintbrushModel(screenPos);
      case "bucket" -> nextEnemy = new BucketModel(screenPos);
      default -> nextEnemy = new StampModel(screenPos);
    }
  }

  private String getStringByProbability(Map<String, Float> probs) {
    float sum = 0;
    Map<String, Vector2> thresholds = new HashMap<>();
    for (Map.Entry<String, Float> e : probs.entrySet()) {
      // Each key gets the range [sum, sum + weight]. Example: weights 0.1 and 0.3 give [0, 0.1]
      // and [0.1, 0.4], and rand is drawn from [0, 0.4). Both ends are inclusive, so a draw that
      // lands exactly on a shared boundary goes to whichever entry the HashMap iterates first.
      thresholds.put(e.getKey(), new Vector2(sum, sum + e.getValue()));
      sum += e.getValue();
    }
    // generateNextEnemy calls this only when some weight is non-zero, so sum is positive here.
    float rand = (float) (Math.random() * sum);
    for (Map.Entry<String, Vector2> e : thresholds.entrySet()) {
      Vector2 threshold = e.getValue();
      if (threshold.x <= rand && rand <= threshold.y) {
        return e.getKey();
      }
    }
    return "";
  }

  // A* pathfinding node
  private class PathNode implements Comparable<PathNode> {
    public int x, y; // x/y coordinates

    public int gCost; // cost from start node to this one
    public int hCost; // cost from this node to end node
    public PathNode parent; // the node we have to pass to reach this node (bc it's shortest)

    public PathNode(int x, int y) {
      this.x = x;
      this.y = y;
    }

    // type of cost
    public int fCost() {
      return gCost + hCost; // more efficient to store both h and g, instead of calculating f
    }

    /**
     * Lower f comes first. On ties the lower h wins, which favors nodes nearer the goal.
     */
    @Override
    public int compareTo(PathNode other) {
      // for sorting the priority queue
      int compare = Integer.compare(fCost(), other.fCost());
      if (compare == 0) {
        compare = Integer.compare(hCost, other.hCost);
      }
      return compare;
    }
  }

  /**
   * A* over board tiles. The result runs from the tile after the start through the goal. An empty
   * list means either no path exists or start and goal round to the same tile. The start tile
   * itself is never tested for walls or holes.
   */
  private LinkedList<PosVector2> findPath(
      PosVector2 startPos, PosVector2 endPos, boolean ignoreWalls, boolean ignoreHoles) {
    int startRow = Math.round(startPos.x);
    int startCol = Math.round(startPos.y);
    int endRow = Math.round(endPos.x);
    int endCol = Math.round(endPos.y);

    PriorityQueue<PathNode> frontier = new PriorityQueue<>(); // partially built paths
    // Tiles are keyed by "row,col" strings. A tile can sit in the frontier more than once, and
    // copies popped after it is settled are skipped.
    HashSet<String> settled = new HashSet<>(); // set of already visited paths

    PathNode startNode = new PathNode(startRow, startCol);
    startNode.gCost = 0;
    int diffRows = Math.abs(startRow - endRow);
    int diffCols = Math.abs(startCol - endCol);
    // The start estimate is octile distance. Example: 3 rows and 5 columns away gives 3*14 + 2*10
    // = 62.
    startNode.hCost = Math.min(diffRows, diffCols) * 14 + Math.abs(diffRows - diffCols) * 10;
    frontier.add(startNode);

    DirVector2[] directions = DirVector2.DIRECTIONS;

    while (!frontier.isEmpty()) { // when frontier is empty, path doesn't exist
      PathNode currentNode = frontier.poll();
      String currentKey = currentNode.x + "," + currentNode.y;

      if (settled.contains(currentKey)) {
        continue; // short-circuiting if the path has previously been settled
      }
      settled.add(currentKey);

      if (currentNode.x == endRow && currentNode.y == endCol) {
        // once we've found the tail (ending) end, create the path
        return createPath(startNode, currentNode);
      }

      // This relies on DirVector2.DIRECTIONS listing the four orthogonal steps first and the
      // diagonals after them (i > 3).
      for (int i = 0; i < directions.length; i++) { // considering each direction
        PosVector2 currPos = new PosVector2(currentNode.x, currentNode.y);
        DirVector2 dir = directions[i];
        PosVector2 neighbor = currPos.cpy().moveInDir(dir);
        int neighborRow = (int) neighbor.x;
        int neighborCol = (int) neighbor.y;

        String neighborKey = neighborRow + "," + neighborCol;

        // if in-bounds and not a wall (or ignoring walls), continue building
        if (neighborRow >= 0
            && neighborRow < board.getNumRows()
            && neighborCol >= 0
            && neighborCol < board.getNumColumns()) {
          if ((!ignoreWalls && board.getTile(neighbor).isWall())
              || (!ignoreHoles && board.getTile(neighbor).isSpawn())
              || settled.contains(neighborKey)) {
            continue; // skip invalid neighbors
          }

          // for diagonals, check if either orthogonal neighbor is a wall (or hole)
          if (i > 3) {
            // Both orthogonal tiles are on the board whenever the diagonal tile is, so they can be
            // read without a bounds check.
            DirVector2 dir1 = new DirVector2(dir.x, 0);
            DirVector2 dir2 = new DirVector2(0, dir.y);
            PosVector2 neighbor1 = currPos.cpy().moveInDir(dir1);
            PosVector2 neighbor2 = currPos.cpy().moveInDir(dir2);
            if ((!ignoreWalls && board.getTile(neighbor1).isWall())
                || (!ignoreHoles && board.getTile(neighbor1).isSpawn())
                || (!ignoreWalls && board.getTile(neighbor2).isWall())
                || (!ignoreHoles && board.getTile(neighbor2).isSpawn())) {
              continue;
            }
          }

          // 10 if direction is orthogonal, 14 if diagonal
          int newMovementCostToNeighbor = currentNode.gCost + ((i < 4) ? 10 : 14);
          PathNode neighborNode = new PathNode(neighborRow, neighborCol);
          // similar to above until here, explore as a neighborNode in next loop iteration
          neighborNode.gCost = newMovementCostToNeighbor;
          diffRows = Math.abs(neighborRow - endRow);
          diffCols = Math.abs(neighborCol - endCol);
          // Neighbor estimates use Manhattan distance times 10. Example: 3 rows and 5 columns away
          // gives 80.
          neighborNode.hCost = (diffRows + diffCols) * 10;

          neighborNode.parent = currentNode;

          // add to heap
          frontier.add(neighborNode);
        }
      }
    }
    return new LinkedList<PosVector2>(); // if frontier is empty, there is no path
  }

  private LinkedList<PosVector2> createPath(PathNode startNode, PathNode endNode) {
    LinkedList<PosVector2> path = new LinkedList<PosVector2>();

    // linked list to iterate in reverse until we get back to head (beginning path)
    // add at index 0 to reverse the order
    for (PathNode currentNode = endNode; currentNode != startNode; currentNode = currentNode.parent) {
      path.add(0, new PosVector2(currentNode.x, currentNode.y));
    }
    // non-optimized path that follows grid direction exactly

    return path;
  }

  /**
   * Keeps a path tile when the line from the current anchor to it is clear but the line to the
   * next tile crosses a wall or hole. The result starts with the path's first tile and ends with
   * its last.
   */
  private LinkedList<PosVector2> createOptimizedPath(LinkedList<PosVector2> path) {
    if (path.isEmpty()) return new LinkedList<PosVector2>();

    PosVector2 anchor = path.get(0); // uses starting position
    LinkedList<PosVector2> optimized = new LinkedList<PosVector2>();
    optimized.add(anchor);

    // iterate through every tile in current path
    for (int i = 0; i < path.size() - 1; i++) {
      PosVector2 curr = path.get(i);
      PosVector2 next = path.get(i + 1);

      // if you can't draw a direct line, then the tile can be turned into an anchor
      if (!isWallInBetween(anchor, curr) && !isHoleInBetween(anchor, curr)) {
        if (isWallInBetween(anchor, next) || isHoleInBetween(anchor, next)) {
          optimized.add(curr);
          anchor = curr;
        }
      }
    }

    optimized.add(path.get(path.size() - 1));
    return optimized;  // should contain the start and end
  }

  // board pos is a Vector3 whose z holds the distance from the start
  private ArrayList<Vector3> getValidNeighborTiles(Vector3 boardPos, EntityModel spr) {
    // in dir vector directions, x-component increases rightwards, y-component increases upwards
    DirVector2[] dirs = new DirVector2[] {DirVector2.LEFT, DirVector2.RIGHT, DirVector2.UP, DirVector2.DOWN};

    // Open tiles are ground or canvas. For buckets, holes are added too.
    boolean ignoreHoles = spr instanceof BucketModel;

    ArrayList<Vector3> ret = new ArrayList<>();
    for (int i = 0; i < 4; i++) {
      PosVector2 base = new PosVector2(boardPos.x, boardPos.y);
      PosVector2 neighbor = base.moveInDir(dirs[i]);
      int x = (int) neighbor.x;
      int y = (int) neighbor.y;
      if (x >= 0 && x < board.getNumRows() && y >= 0 && y < board.getNumColumns()) {
        if (!board.getTile(neighbor).isGround() && !board.getTile(neighbor).isCanvas()) {
          if (ignoreHoles && board.getTile(neighbor).isSpawn()) { // if sinkable, add hole to neighbor tiles
            ret.add(new Vector3(neighbor.x, neighbor.y, boardPos.z + 1.0f));
          }
          continue;
        }
        ret.add(new Vector3(neighbor.x, neighbor.y, boardPos.z + 1.0f));
      }
    }
    return ret;
  }

  /**
   * Breadth-first search from the enemy's tile, with z counting steps. farthestPos is the first
   * tile found at the greatest distance. Distances are whole numbers stored as floats, so the
   * exact comparisons with 5 and 10 hold.
   */
  private PosVector2 getReachableTile(PosVector2 boardPos, EntityModel spr) {
    LinkedList<Vector3> frontier = new LinkedList<Vector3>();
    frontier.add(new Vector3(boardPos.x, boardPos.y, 0f));

    HashSet<String> visited = new HashSet<>();
    visited.add(boardPos.x + "," + boardPos.y);

    ArrayList<PosVector2> dist5AwayTiles = new ArrayList<>();
    ArrayList<PosVector2> dist10AwayTiles = new ArrayList<>();
    Vector3 farthestPos = new Vector3(boardPos.x, boardPos.y, 0f); // z is based on distance from start

    while (!frontier.isEmpty()) {
      Vector3 current = frontier.poll();

      if (farthestPos.z < current.z) {
        farthestPos = current;
      }
      if (current.z == 5f) { // a board pos
        dist5AwayTiles.add(new PosVector2(current.x, current.y));
      } else if (current.z == 10f) {
        dist10AwayTiles.add(new PosVector2(current.x, current.y));
      }

      ArrayList<Vector3> neighbors = getValidNeighborTiles(current, spr);
      for (Vector3 neighbor : neighbors) {
        String key = neighbor.x + "," + neighbor.y;

        if (!visited.contains(key)) {
          visited.add(key);
          frontier.add(neighbor);
        }
      }
    }

    // A start tile with no open neighbors returns itself.
    if (dist10AwayTiles.isEmpty() && dist5AwayTiles.isEmpty()) {
      // no tile is 5 or 10 steps away
      return new PosVector2(farthestPos.x, farthestPos.y);

    } else if (dist10AwayTiles.isEmpty()) {
      int i = (int) (Math.random() * 10);

      // picks farthest tile 60% of the time, tile 5 away otherwise
      if (i < 6) {
        return new PosVector2(farthestPos.x, farthestPos.y);
      }
      i = (int) (Math.random() * dist5AwayTiles.size());
      return dist5AwayTiles.get(i);
    } else {
      // picks farthest tile 40% of the time, tile 10 away 40% of the time, tile 5 away otherwise
      int i = (int) (Math.random() * 10);
      if (i < 4) {
        return new PosVector2(farthestPos.x, farthestPos.y);
      } else if (i < 8) {
        i = (int) (Math.random() * dist10AwayTiles.size());
        return dist10AwayTiles.get(i);
      } else {
        i = (int) (Math.random() * dist5AwayTiles.size());
        return dist5AwayTiles.get(i);
      }
    }
  }

  /**
   * Update sprite movement. Aggressive enemies path toward the player, passive ones wander to
   * reachable tiles, feral ones head straight for the player, and spawning ones leave their hole.
   *
   * @param player The player model
   * @param enemies The enemies to update
   */
  private void updateSprites(PlayerModel player, ArrayList<EntityModel> enemies) {
    PosVector2 playerPos = player.getWorldPos().cpy();

    if (!levelWon) { // Update enemies as long as player hasn't won the level yet
      // update enemy states
      for (EntityModel spr : enemies) {
        spr.updateStates(playerPos);
      }

      // Both cooldowns are shared by all enemies. pathCooldown first elapses after 1 s and then
      // every 0.5 s, and an enemy can also request an early recalculation.
      pathCooldown -= Gdx.graphics.getDeltaTime();
      passiveCooldown -= Gdx.graphics.getDeltaTime();

      for (EntityModel enemy : enemies) {
        if ((pathCooldown <= 0f || enemy.needsPathRecalc())) {
          enemy.clearPathRecalcFlag();
          PosVector2 enemyBoardPos;
          PosVector2 playerBoardPos;
          LinkedList<PosVector2> path;
          boolean ignoreHoles = enemy instanceof BucketModel;
          boolean ignoreWalls = false;

          // find path to player
          if (enemy.getEntityState() == EntityModel.EntityState.AGGRESSIVE) {

            enemyBoardPos = board.screenPosToBoardPos(enemy.getWorldPos());
            playerBoardPos = board.screenPosToBoardPos(playerModel.getWorldPos());
            path = findPath(enemyBoardPos, playerBoardPos, ignoreWalls, ignoreHoles);

            // If the player cannot be reached, or stands on the enemy's own tile, the enemy heads
            // for a wandering target instead.
            if (path.isEmpty()) {
              path =
                  findPath(enemyBoardPos, getReachableTile(enemyBoardPos, enemy), ignoreWalls, ignoreHoles);
            }

            enemy.setPath(path);

            // find nearest reachable path and follow it
          } else if (enemy.getEntityState() == EntityModel.EntityState.PASSIVE) {
            enemyBoardPos = board.screenPosToBoardPos(enemy.getWorldPos());

            // Passive enemies repath only on frames when pathCooldown has elapsed or they flagged
            // it. Even then, the passive timer must be up or fewer than two waypoints must remain.
            if (passiveCooldown <= 0f
                || (enemy.getPath() == null || enemy.getPath().size() < 2)) {
              enemy.setPath(
                  findPath(enemyBoardPos, getReachableTile(enemyBoardPos, enemy), ignoreWalls, ignoreHoles));
              // The reset below applies only at <= 0, so this 3.5 s value stands.
              passiveCooldown = 3.5f;
            }

            // path directly to player
          } else if (enemy.getEntityState() == EntityModel.EntityState.FERAL) {
            playerBoardPos = board.screenPosToBoardPos(playerModel.getWorldPos());
            // Feral enemies get a single waypoint on the player's tile, with no wall check.
            LinkedList<PosVector2> directPathToPlayer = new LinkedList<PosVector2>();
            directPathToPlayer.add(playerBoardPos);
            enemy.setPath(directPathToPlayer);

          } else if (enemy.getEntityState() == EntityModel.EntityState.SPAWN) {
            enemyBoardPos = board.screenPosToBoardPos(enemy.getWorldPos());
            playerBoardPos = board.screenPosToBoardPos(playerModel.getWorldPos());

            // spawn state searches for path, but ignores holes, then walks to nearest path
            // (consider acyclic)
            path = findPath(enemyBoardPos, playerBoardPos, ignoreWalls, true);
            if (path.isEmpty()) {
              path = new LinkedList<PosVector2>();
              // The fallback is a single waypoint at a wandering target.
              path.add(getReachableTile(enemyBoardPos, enemy));
            }
            enemy.setPath(path);
          }
        }
      }

      // reset cooldowns
      if (pathCooldown <= 0f) {
        pathCooldown = 0.5f;
      }
      if (passiveCooldown <= 0f) {
        passiveCooldown = 2.5f;
      }
    }

    for (EntityModel spr : enemies) {
      // hitting tile by paintbrush still splatters
      if (spr instanceof PaintbrushModel
          && spr.getEntityState() == EntityModel.EntityState.WHACKED) {
        board.colorTileIfPossible(spr.getBoardPos(board), spr.getColor());
      }
      spr.move(board, playerPos, TILE_SIZE);

      // if enemy is in spawn state but has left the hole, set state to passive
      if (spr.getEntityState() == EntityModel.EntityState.SPAWN) {
        if (!board.getTile(spr.getBoardPos(board)).isSpawn()) {
          if (spr instanceof StampModel) {
            StampModel stamp = (StampModel) spr;

            // Stamps stay in SPAWN until their spawn animation has played.
            if (stamp.getHasPlayedSpawn()) {
              spr.setEntityState(EntityModel.EntityState.PASSIVE);
              // Clearing the path makes the next PASSIVE pass pick a new wander target right away.
              spr.setPath(null);
            }
          } else {
            spr.setEntityState(EntityModel.EntityState.PASSIVE);
            spr.setPath(null);
          }
        }
      }
    }
  }

  public void pauseGame() {
    // Clearing hasGameStarted routes update through the intro gating again. Enemy and player
    // updates stay frozen until the player's spawn animation replays.
    hasGameStarted = false;
    input.resetChargedTime();
    playerModel.setHasCharged(false);

    // Only set SPAWNING if the player isn't currently FALLING.
    // If falling paused, they just resume falling once hasGameStarted is true again.
    if (playerModel.getPlayerState() != PlayerModel.PlayerState.FALLING) {
      // player naturally restarts its spawn anim
      playerModel.setPlayerState(PlayerModel.PlayerState.SPAWNING);
      playerModel.resetSpawnState();
      playerModel.setVelocityVector(DirVector2.NO_DIR);
      playerModel.setAccelerationVector(DirVector2.NO_DIR);
    }

    for (EntityModel e : enemies) {
      if (e.getEntityState() != EntityModel.EntityState.WHACKED
          && e.getEntityState() != EntityModel.EntityState.DESPAWNING) {
        e.setRespawning(); // make any enemies reset back to SPAWN with initial anims
      }
    }
  }
}
