/*
 * Defines a bucket enemy on top of EntityModel, with its own spawn, despawn and walk animations,
 * state changes driven by distance to the player, a timed whack countdown, and tile-to-tile path
 * following that ignores holes. updateStates picks a behaviour from the player's distance, move
 * turns that state and the stored path into an acceleration, and updateAnimation steps the
 * animation chosen by the spawn flag and the state. Spawn and despawn each play once before the
 * looping walk cycle takes over, and setRespawning and reset rewind them so the bucket can be
 * reused.
 */
package edu.nornedor.cs3152.monsterpiece.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.controller.BoardController;

import java.util.ArrayList;
import java.util.List;

public class BucketModel extends EntityModel {
    /**
     * Walk-cycle frame index, kept in 0..7 by the modulo in updateAnimation.
     */
    private int animationFrame;

    private int spawnAnimationFrame;
    public enum BucketState {
        INACTIVE
    }
    private int despawnAnimationFrame = 0; // Track animation frame

    private float animationTimer;
    private float spawnAnimationTimer;
    private float despawnAnimationTimer = 0;

    /** Total frames in the walk animation (indices 0 to 7) */
    private static final int TOTAL_WALK_FRAMES            = 8;
    public  static final int TOTAL_DESPAWN_FRAMES= 8;

    /**
     * Despawn frames are held slightly longer than the inherited FRAME_DURATION, so 8 frames last
     * about 0.92 s against 0.8 s for spawn.
     */
    private static final float DESPAWN_FRAME_DURATION = 0.115f;
    private boolean hasPlayedDespawn = false;


    /**
     * Holds only INACTIVE in this class and is only set or read through its accessors.
     */
    public BucketState specialState;

    /**
     * Seconds left before a whacked bucket switches to DESPAWNING, counted down by
     * remainingWhackTime.
     */
    private float whackTime = 0.5f;
    
    /** Buckets ignore holes */
    @Override
    public boolean ignoresHoles() {
        return true;
    }

    /**
     * Creates a BucketModel with the given position
     * 
     * @param worldPos Initial world position
     */
    public BucketModel(PosVector2 worldPos) {
        // With maxVelocity 1.5 and accelerationFactor 30, a unit acceleration at dt 1/60 adds 0.5
        // per update, so the inherited update reaches full speed in three frames.
        super(worldPos, 1.5f, 30f); 

        specialState = BucketState.INACTIVE;

    }

    /**
     * Every call uses up one global frame delta, so calling this more than once per frame shortens
     * the whack delay.
     */
    public float remainingWhackTime() {
        whackTime -= Gdx.graphics.getDeltaTime();
        return whackTime;
    }

    /**
     * Only one branch runs per call: the spawn animation first, then despawn while whacked or
     * despawning, then the walk loop. Each timer is reset to 0 rather than reduced, so leftover
     * time past a frame boundary is dropped.
     */
    @Override
    /** Animate the Bucket based on time delta */
    public void updateAnimation(float dt) {
        // Cleared on every call, so the flag is true only for the single call in which the first
        // spawn finishes; firstTimeSpawnLock keeps later respawns from raising it again.
        hasFinishedPlayingSpawnFirstTime = false;
        // ─── Initial spawn animation ───────────────────────────────
        if (!hasPlayedSpawn) {
            spawnAnimationTimer += dt;
          
            if (spawnAnimationTimer >= FRAME_DURATION) {
                spawnAnimationTimer = 0;
                spawnAnimationFrame++;

                // once we hit the end, mark spawn complete
                if (spawnAnimationFrame >= TOTAL_SPAWN_FRAMES) {
                    hasPlayedSpawn = true;
                    if (!firstTimeSpawnLock) {
                        firstTimeSpawnLock = true;
                        hasFinishedPlayingSpawnFirstTime = true;
                    }
                }
            }
           

            return;
        }

        // Play despawn animation when state changes
        if ((!hasPlayedDespawn) && (getEntityState() == EntityState.WHACKED || getEntityState() == EntityState.DESPAWNING)) {
            despawnAnimationTimer += dt;
           
            // Once the last despawn frame is reached, hasPlayedDespawn stops this branch, and
            // later calls fall through to the walk loop.
            if (despawnAnimationTimer >= DESPAWN_FRAME_DURATION) {
                despawnAnimationTimer = 0;
                despawnAnimationFrame++;
                
                // Stop despawn on last frame
                if (despawnAnimationFrame >= TOTAL_DESPAWN_FRAMES) {
                    hasPlayedDespawn = true;
                }
            }
            
            return; // Don't process walk animation while despawning
        }
        

        animationTimer += dt;
        if (animationTimer >= FRAME_DURATION) {
            animationFrame = (animationFrame + 1) % TOTAL_WALK_FRAMES;
            animationTimer  = 0f;
        }
    }

    @Override
    public int getAnimationFrame() {
        return animationFrame;
    }

    public int getSpawnAnimationFrame() {
        return spawnAnimationFrame;
    }

    public int getDespawnAnimationFrame() {
        return despawnAnimationFrame;
    }

    public BucketState getSpecialState() {
        return specialState;
    }


    public void setSpecialState(BucketState state) {
        this.specialState = state;
    }

    /** Returns true once the spawn animation has finished */
    @Override
    public boolean getHasPlayedSpawn() {
        return hasPlayedSpawn;
    }
    
    @Override
    public float getSpawnProgress() {
        // Example: frame 4 of 8 gives 0.5, and the value reaches 1.0 when the spawn completes.
        return spawnAnimationFrame / (float) TOTAL_SPAWN_FRAMES;
    }


    public boolean getHasPlayedDespawn() {
        return hasPlayedDespawn;
    }


    /**
     * The direction argument is not used. Level 1 gives 9 offsets and level 2 gives 25. Every
     * other level, including 0 and negative values, takes the last branch.
     */
    @Override
    public List<DirVector2> getSplatteredTiles(int whackLevel, DirVector2 dir) {
        List<DirVector2> offsets = new ArrayList<>();

        if (whackLevel == 1) { // 3x3 area
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    offsets.add(new DirVector2(i, j));
                }
            }
        } else if (whackLevel == 2) { // 5x5 area
            for (int i = -2; i <= 2; i++) {
                for (int j = -2; j <= 2; j++) {
                    offsets.add(new DirVector2(i, j));
                }
            }
        } else { // 7x7 -ish, corners cut off
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    // Keeps 37 of the 49 cells: offsets such as (3,1) with a sum of 4 stay, while
                    // (3,2), (2,3) and (3,3) in each quadrant are cut.
                    if (Math.abs(i) + Math.abs(j) < 5)
                        offsets.add(new DirVector2(i, j));
                }
            }
        }
        return offsets;
    }


    @Override
    public void move(BoardController board, PosVector2 playerLoc, int tileSize) {
        // Holds the bucket still until its spawn finishes and once it is whacked or despawning.
        // PLAYER and any other state fall into the default case and leave the acceleration as it
        // was.
        if (!hasPlayedSpawn || this.getEntityState() == EntityState.WHACKED || this.getEntityState() == EntityState.DESPAWNING) {
            setVelocityVector(DirVector2.NO_DIR);
            return;
        } 
        switch (state) {
            case FERAL:
            case SPAWN:
            case AGGRESSIVE:
            case PASSIVE:
                // Unlike the base move, no velocity damping near holes is applied afterwards,
                // which matches ignoresHoles.
                moveWithAStar(board, tileSize, playerLoc, board.screenPosToBoardPos(playerLoc));
                break;
            default:
                break;
        }
    }


    @Override
    public void updateStates(PosVector2 playerLoc){
        if (this.getEntityState() == EntityState.PLAYER) {
            return;
        }

        Vector2 spriteLoc = this.getWorldPos();

        // Distance between the player and the bucket
        float dx = playerLoc.x - spriteLoc.x;
        float dy = playerLoc.y - spriteLoc.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);

        switch (this.getEntityState()) {
            case SPAWN:
                break;

            case FERAL:
                // FERAL stays feral within 150 units. For example, at 200 units it becomes
                // AGGRESSIVE, and AGGRESSIVE keeps that state anywhere from 100 to 600 units, so
                // the bucket does not flip back and forth.
                if (distance > 300f) {
                    this.setEntityState(EntityState.PASSIVE);
                } else if (distance > 150f) {
                    this.setEntityState(EntityState.AGGRESSIVE);
                }
                break;

            case AGGRESSIVE:
                if (distance > 600f) {
                    this.setEntityState(EntityState.PASSIVE);
                } else if (distance <100f) {
                    this.setEntityState(EntityState.FERAL);
                }
                break;

            case PASSIVE:
                if (distance < 300f) {
                    this.setEntityState(EntityState.AGGRESSIVE);
                }
                break;
            case WHACKED:
            // Velocity is zeroed each call, and at 60 fps the 0.5 s countdown drops below zero
            // after about 31 calls. The resulting DESPAWNING state keeps the despawn animation
            // running.
            this.setVelocityVector(DirVector2.NO_DIR);
                float timeLeft = remainingWhackTime();
                if (timeLeft < 0) {
                    this.setEntityState(EntityState.DESPAWNING);
                }
                break;
            default:
                break;
            
        }

    }

    /**
     * Follows the same steps as the base version but sets the direction without clamping it away
     * from holes.
     */
    @Override
    protected void moveWithAStar(BoardController board, int tileSize, PosVector2 playerWorldPos, PosVector2 playerBoardPos) {
        PosVector2 currentTile = board.screenPosToBoardPos(worldPos);

        if (playerWorldPos != null && currentTile.epsilonEquals(playerBoardPos)) {
            DirVector2 dir = worldPos.dirToPosVector(playerWorldPos);
            // When the bucket is within 0.5 units of the player, the earlier acceleration is kept
            // unchanged.
            if (dir.len() > 0.5f) {
                dir.nor();
                setAccelerationVector(dir);
            }
            return;
        }

        if (movementPath != null && !movementPath.isEmpty()) {
            PosVector2 nextTileGridPos = movementPath.get(0);
            PosVector2 nextTileScreenPos = board.boardPosToScreenPos(nextTileGridPos);

            // Shifts the tile's screen corner by half a tile on both axes so the bucket aims at
            // the tile centre.
            nextTileScreenPos.add(tileSize / 2f, tileSize / 2f);

            float distToNextCenter = new Vector2(nextTileScreenPos).sub(worldPos).len();

            // Example: with tileSize 64, a waypoint counts as reached within 6.4 units; it is then
            // dropped, and an emptied path stops acceleration.
            if (distToNextCenter < tileSize * 0.1f) {
                movementPath.removeFirst();
                if (movementPath.isEmpty()) {
                    setAccelerationVector(DirVector2.NO_DIR);
                    return;
                }
                nextTileGridPos = movementPath.get(0);
                nextTileScreenPos = board.boardPosToScreenPos(nextTileGridPos);
                nextTileScreenPos.add(tileSize / 2f, tileSize / 2f);
            }

            DirVector2 direction = worldPos.dirToPosVector(nextTileScreenPos);
            if (direction.len() > 0.5f) {
                direction.nor();
                setAccelerationVector(direction);
            } else {
                setAccelerationVector(DirVector2.NO_DIR);
            }

        } else {
            setAccelerationVector(DirVector2.NO_DIR);
        }
    }


    @Override
    public void setRespawning() {
        super.setRespawning();

        // Rewinds the spawn animation so it plays from frame 0 again, while the base call sets
        // SPAWN state and clears hasPlayedSpawn.
        spawnAnimationFrame = 0;
        spawnAnimationTimer = 0;
    }

    @Override
    public void reset() {
        super.reset();
        // Restores the bucket-only state that the base reset does not touch.
        specialState = BucketState.INACTIVE;
        // A reused bucket waits out a whole whack and plays its despawn again.
        whackTime = 0.5f;
        hasPlayedDespawn = false;
        despawnAnimationFrame = 0;
        despawnAnimationTimer = 0;
    }
}
