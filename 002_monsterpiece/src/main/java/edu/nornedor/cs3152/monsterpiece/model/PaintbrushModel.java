/*
 * Models a paintbrush enemy whose per-update animation runs in three exclusive phases: a spawn
 * phase, during which move also holds the brush still; a one-shot despawn phase while it is
 * whacked or despawning; and a looping walk phase. The whack level picks how many tiles a hit
 * splatters along the hit direction. reset and setRespawning rewind the despawn and spawn progress
 * so the same instance can be reused.
 */
package edu.nornedor.cs3152.monsterpiece.model;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.controller.BoardController;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a paintbrush enemy
 */
public class PaintbrushModel extends EntityModel {

    /**
     * Splatter lengths for whack level 1, level 2 and any other level, read by both
     * getSplatteredTiles and getWhackRange.
     */
    private int whackRange1 = 4;
    private int whackRange2 = 8;
    private int whackRange3 = 12;

    // Special states of a paintbrush
    public enum PaintbrushState {
        INACTIVE
    }

    // Animation frame
    private int animationFrame;
    private int spawnAnimationFrame;
    private int despawnAnimationFrame = 0;
    private float animationTimer;
    private float spawnAnimationTimer;
    private float despawnAnimationTimer = 0f;

    /**
     * The walk frame loops over these 8 frames, while the despawn counter stops once it reaches
     * its 8.
     */
    private static final int TOTAL_WALK_FRAMES = 8;
    public static final int TOTAL_DESPAWN_FRAMES = 8;
    private static final float DESPAWN_FRAME_DURATION = 0.115f;
    /**
     * Latches once the despawn frames have run out and stays true until reset.
     */
    private boolean hasPlayedDespawn = false;

    // Current special state of the paintbrush
    public PaintbrushState specialState;

    /**
     * Starts INACTIVE; the 2 and 30 go straight to the EntityModel constructor.
     */
    public PaintbrushModel(PosVector2 pos) {
        super(pos, 2, 30);
        specialState = PaintbrushState.INACTIVE;
    }

    @Override
    public void move(BoardController board, PosVector2 playerLoc, int size) {
        // Until updateAnimation sets the inherited spawn flag, velocity is zeroed and base
        // movement is skipped, so the brush stays put while spawning.
        if (!hasPlayedSpawn) {
            setVelocityVector(DirVector2.NO_DIR);
            return;
        }

        super.move(board, playerLoc, size);
    }

    @Override
    public void updateAnimation(float dt) {
        // Cleared on every call, so the flag is true for only the single update in which the spawn
        // first completes.
        hasFinishedPlayingSpawnFirstTime = false;

        if (!hasPlayedSpawn) {
            spawnAnimationTimer += dt;
            if (spawnAnimationTimer >= FRAME_DURATION) {
                // Timers are zeroed rather than reduced, so any time past the frame duration is
                // dropped.
                spawnAnimationTimer = 0f;
                spawnAnimationFrame++;
                if (spawnAnimationFrame >= TOTAL_SPAWN_FRAMES) {
                    hasPlayedSpawn = true;

                    // This class never clears the lock, so later respawns do not raise the
                    // first-time flag again.
                    if (!firstTimeSpawnLock) {
                        firstTimeSpawnLock = true;
                        hasFinishedPlayingSpawnFirstTime = true;
                    }
                }
            }
            return;
        }

        // Despawn plays once, 8 frames of 0.115 s each, about 0.92 s in total; the early return
        // keeps the walk frame frozen meanwhile.
        if (!hasPlayedDespawn && (getEntityState() == EntityState.WHACKED || getEntityState() == EntityState.DESPAWNING)) {
            despawnAnimationTimer += dt;
            if (despawnAnimationTimer >= DESPAWN_FRAME_DURATION) {
                despawnAnimationTimer = 0f;
                despawnAnimationFrame++;
                if (despawnAnimationFrame >= TOTAL_DESPAWN_FRAMES) {
                    hasPlayedDespawn = true;
                }
            }
            return;
        }

        animationTimer += dt;
        if (animationTimer >= FRAME_DURATION) {
            // Walk frames wrap modulo 8, so frame 7 goes back to 0.
            animationFrame = (animationFrame + 1) % TOTAL_WALK_FRAMES;
            animationTimer = 0f;
        }
    }

    @Override
    /**
     * Returns the current animation frame
     */
    public int getAnimationFrame() {
        return animationFrame;
    }

    public int getSpawnAnimationFrame() {
        return spawnAnimationFrame;
    }

    public int getDespawnAnimationFrame() {
        return despawnAnimationFrame;
    }

    public PaintbrushState getSpecialState() {
        return specialState;
    }

    public void setSpecialState(PaintbrushState state) {
        specialState = state;
    }

    @Override
    public boolean getHasPlayedSpawn() {
        return hasPlayedSpawn;
    }

    @Override
    public float getSpawnProgress() {
        return spawnAnimationFrame / (float) TOTAL_WALK_FRAMES;
    }

    public boolean getHasPlayedDespawn() {
        return hasPlayedDespawn;
    }

    /**
     * Rewinds despawn progress so the one-shot despawn can play again; spawn progress is rewound
     * in setRespawning instead.
     */
    @Override
    public void reset() {
        super.reset();
        specialState = PaintbrushState.INACTIVE;
        hasPlayedDespawn = false;
        despawnAnimationFrame = 0;
        despawnAnimationTimer = 0f;
    }

    @Override
    public List<DirVector2> getSplatteredTiles(int level, DirVector2 hitDir) {
        List<DirVector2> tiles = new ArrayList<>();
        // Levels other than 1 and 2, including 0 or negative values, fall through to the largest
        // range.
        int range = (level == 1)
            ? whackRange1
            : (level == 2)
            ? whackRange2
            : whackRange3;

        // Offsets start at zero, so the hit tile itself is included: level 1 with hitDir (1, 0)
        // gives (0,0), (1,0), (2,0), (3,0).
        for (int i = 0; i < range; i++) {
            tiles.add(new DirVector2(hitDir.x * i, hitDir.y * i));
        }
        return tiles;
    }

    /**
     * Adds a rewind of the spawn frame and timer on top of the inherited respawn handling, so the
     * spawn frames count up from zero again.
     */
    @Override
    public void setRespawning() {
        super.setRespawning();
        spawnAnimationFrame = 0;
        spawnAnimationTimer = 0f;
    }

    public int getWhackRange(int whackLevel) {
        return (whackLevel == 1)
            ? whackRange1
            : (whackLevel == 2) ? whackRange2 : whackRange3;
    }
}
