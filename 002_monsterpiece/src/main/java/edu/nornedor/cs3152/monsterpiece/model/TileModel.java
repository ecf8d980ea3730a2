/*
 * Holds one board tile: its kind, a wall-piece shape, the target and current paint colors, a
 * sealed flag, scale values, and a glitch animation for spawn holes. The constructor decides what
 * applies: only canvas tiles get colors (starting BLANK), and only spawn holes leave INAPPLICABLE
 * and get a random glitch index. Once called with frame time, updateGlitchState moves a spawn hole
 * from INDICATING through SPAWNING and FADING back to an INACTIVE idle loop. setGlitchState starts
 * each phase at frame 0. isCorrect compares current with target color, treating non-canvas tiles
 * as always correct.
 */
package edu.nornedor.cs3152.monsterpiece.model;

import edu.nornedor.cs3152.monsterpiece.controller.GameplayController;

public class TileModel {
    public enum TileType {
        WALL,
        CANVAS,
        GROUND,
        SPAWN_HOLE
    }
    public enum WallType {
        NOT_WALL,
        SINGLE,
        LONG_LEFT,
        LONG_MID,
        LONG_RIGHT,
        TALL_TOP,
        BIG_TOP_LEFT,
        BIG_TOP_MID,
        BIG_TOP_RIGHT,
        TALL_MID,
        BIG_MID_LEFT,
        BIG_MID_MID,
        BIG_MID_RIGHT,
        TALL_BOTT,
        BIG_BOTT_LEFT,
        BIG_BOTT_MID,
        BIG_BOTT_RIGHT
    }

    /**
     * INAPPLICABLE for every tile but spawn holes, which idle in INACTIVE until setGlitchState
     * starts the INDICATING, SPAWNING, FADING run that ends in INACTIVE again.
     */
    public enum GlitchState {
        INACTIVE,
        INDICATING,
        SPAWNING,
        FADING,
        INAPPLICABLE
    }

    private GlitchState glitchState = GlitchState.INAPPLICABLE;
    /**
     * Random 0, 1 or 2 for spawn holes, and 0 for all other tiles.
     */
    private int defaultGlitchIndex = 0;
    private TileType tiletype;
    private final GameplayController.Colors correctColor;
    private GameplayController.Colors currentColor;
    private WallType wallType;

    private int glitchAnimationFrame = 0;
    private float glitchAnimationTimer = 0f;
    private static final int INDICATE_LOOP_COUNT = 1;
    private int glitchLoopCount = 0;
    private static final int GLITCH_FRAMES = 8;
    /**
     * Each phase runs 8 frames: INDICATING takes 0.8 s, SPAWNING 0.48 s and FADING 0.72 s, while
     * INACTIVE loops at 0.16 s per frame.
     */
    private static final float INACTIVE_FRAME_DURATION = 0.16f; // Duration for each animation frame in seconds
    private static final float INDICATING_FRAME_DURATION = 0.1f;
    private static final float SPAWN_FRAME_DURATION = 0.06f;
    private static final float FADE_FRAME_DURATION = 0.09f;

    private boolean sealed;
    /**
     * Only stored and read here; the scale animation is driven from outside.
     */
    private float scale = 0;
    private float scaleIteration = 1;
    private boolean hasFinishedScale = false;
    public TileType getTiletype() {
        return tiletype;
    }

    public boolean isWall() {
        return (tiletype == TileType.WALL);
    }

    public boolean isGround() {
		return (tiletype == TileType.GROUND);
	}

    public boolean isCanvas() { return (tiletype == TileType.CANVAS);}

    public boolean isSpawn() {
        return (tiletype == TileType.SPAWN_HOLE);
    }

    public GameplayController.Colors getTileColor(){
        return currentColor;
    }

    public GameplayController.Colors getCorrectColor(){
        return correctColor;
    }

    public WallType getWallType(){
        return wallType;
    }

    public void setTileColor(GameplayController.Colors color){
        currentColor = color;
    }

    public void setSealed(boolean status) { sealed = status; }
    public boolean getSealed() { return sealed; }

    public GlitchState getGlitchState() {
        return glitchState;
    }

    public void setGlitchState(GlitchState state) {
        glitchState = state;
        // The new phase starts at its first frame.
        glitchAnimationFrame = 0;
        glitchAnimationTimer = 0f;
    }

    public int getGlitchIndex() {
        return defaultGlitchIndex;
    }
    public void setGlitchIndex(int index) {
        this.defaultGlitchIndex = index;
    }

    public int getGlitchAnimationFrame() {
        return glitchAnimationFrame;
    }

    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }

    public float getScaleIteration() { return scaleIteration; }
    public void setScaleIteration(float scale) { this.scaleIteration = scale; }

    public boolean getHasFinishedScale() { return hasFinishedScale; }

    public void setHasFinishedScale(boolean bool) { hasFinishedScale = bool; }

    public void updateGlitchState(float dt) {
        // Non-spawn tiles never animate.
        if (glitchState == GlitchState.INAPPLICABLE) {
            return;
        }
        glitchAnimationTimer += dt;

        float frameDuration = switch (glitchState) {
            case INDICATING -> INDICATING_FRAME_DURATION;
            case SPAWNING -> SPAWN_FRAME_DURATION;
            case FADING -> FADE_FRAME_DURATION;
            default -> INACTIVE_FRAME_DURATION;
        };

        if (glitchAnimationTimer < frameDuration) {
            return;
        }
        // At most one frame per call, and any leftover time is dropped.
        glitchAnimationTimer = 0f;

        switch (glitchState) {
            case INDICATING:
                glitchAnimationFrame++;
                if (glitchAnimationFrame >= GLITCH_FRAMES) {
                    glitchAnimationFrame = 0;
                    glitchLoopCount++;
                }
                // With a count of 1, a single full 8-frame loop is enough; the count is cleared
                // here because setGlitchState does not touch it.
                if (glitchLoopCount >= INDICATE_LOOP_COUNT) {
                    glitchLoopCount = 0;
                    // Assigned directly; the frame is already 0 from the wrap above.
                    glitchState = GlitchState.SPAWNING;
                }
                break;
            case SPAWNING:
                glitchAnimationFrame++;
                if (glitchAnimationFrame >= GLITCH_FRAMES) {
                    glitchAnimationFrame = 0;
                    glitchState = GlitchState.FADING;
                }
                break;
            case FADING:
                glitchAnimationFrame++;
                if (glitchAnimationFrame >= GLITCH_FRAMES) {
                    glitchAnimationFrame = 0;
                    glitchState = GlitchState.INACTIVE;
                }
                break;
            case INACTIVE:
                // Loop the glitch animation
                glitchAnimationFrame = (glitchAnimationFrame + 1) % GLITCH_FRAMES;
                break;
        }
    }

    /**
     * Creates a new tile with the given color and type.
     *
     * @param type The type of the tile (WALL, CANVAS, GROUND, or SPAWN_HOLE).
     * @param color The color of the tile. Can be BLANK if no color is set.
     * @param wallType The numeric wall piece id; unknown values mean NOT_WALL.
     */
    public TileModel(TileType type, GameplayController.Colors color, int wallType) {
        this.tiletype = type;
        sealed = false;

        // A canvas starts unpainted (BLANK) and must reach the given color; other tiles keep both
        // colors null.
        if (this.tiletype == TileType.CANVAS){
            this.correctColor = color;
            this.currentColor = GameplayController.Colors.BLANK;
        }
        else{
            this.correctColor = null;
            this.currentColor = null;
        }
        if (this.tiletype == TileType.SPAWN_HOLE){
            this.glitchState = GlitchState.INACTIVE;
            // Math.random() is in [0,1), so the index is 0, 1 or 2.
            this.defaultGlitchIndex = (int)(Math.random() * 3);
        }

        // Ids 1 to 16 map in order to the wall pieces, and every other id, 0 included, gives
        // NOT_WALL, whatever the tile type.
        this.wallType = switch (wallType) {
            case 1 -> WallType.SINGLE;
            case 2 -> WallType.LONG_LEFT;
            case 3 -> WallType.LONG_MID;
            case 4 -> WallType.LONG_RIGHT;
            case 5 -> WallType.TALL_TOP;
            case 6 -> WallType.BIG_TOP_LEFT;
            case 7 -> WallType.BIG_TOP_MID;
            case 8 -> WallType.BIG_TOP_RIGHT;
            case 9 -> WallType.TALL_MID;
            case 10 -> WallType.BIG_MID_LEFT;
            case 11 -> WallType.BIG_MID_MID;
            case 12 -> WallType.BIG_MID_RIGHT;
            case 13 -> WallType.TALL_BOTT;
            case 14 -> WallType.BIG_BOTT_LEFT;
            case 15 -> WallType.BIG_BOTT_MID;
            case 16 -> WallType.BIG_BOTT_RIGHT;
            default -> WallType.NOT_WALL;
        };
    }

    public boolean isCorrect(){
		// Non-canvas tiles never count against completion; a canvas is correct only when its
		// current color equals its target.
		if (tiletype != TileType.CANVAS){
			return true;
		} else{
			return (correctColor == currentColor);
		}
	}
}
