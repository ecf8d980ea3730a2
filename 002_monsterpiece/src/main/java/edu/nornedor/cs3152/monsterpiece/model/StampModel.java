/*
 * A wandering enemy that follows the player by A* pathing and, once close, performs a pounce: it
 * squats while a reticle chases the player, leaps in an arc to where the reticle stopped, lands,
 * and then sits stunned. Each tick, updateStates first advances the pounce sub-state in
 * specialState and then changes the entity state by distance to the player. move then either sets
 * a velocity or, during the leap, places the stamp directly between cachedEnemyPos and
 * cachedPlayerPos using leapProgress. updateAnimation steps frames for the current sub-state.
 * While a reticle exists, update, move and applyVelocity are passed on to it.
 */
package edu.nornedor.cs3152.monsterpiece.model;

import com.badlogic.gdx.Gdx;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.controller.BoardController;

import java.util.List;

public class StampModel extends EntityModel {

    /** What animation frame are we currently displaying */
    private int animationFrame;
    /**
     * Frame of the spawn animation; setRespawning sets it back to 0 so the spawn plays again.
     */
    private int spawnAnimationFrame;
    /**
     * Pounce sub-state, where INACTIVE means ordinary walking. A pounce runs SQUAT_TRANSITION,
     * SQUAT_LOOP, LEAP_TRANSITION, LEAP_HOLD, LANDING, LANDED, STUN and then back to INACTIVE; a
     * whack jumps to STUN from any of them.
     */
    public enum StampState{
        INACTIVE,
        SQUAT_TRANSITION,
        SQUAT_LOOP,
        LEAP_TRANSITION,
        LEAP_HOLD,
        LANDING,
        LANDED,
        STUN
    }
    private int despawnAnimationFrame = 0;
    private float animationTimer;
    private float spawnAnimationTimer;
    private float despawnAnimationTimer = 0;
    private float stateTimer = 0;

    /**
     * Seconds left in the WHACKED state; remainingWhackTime counts it down and updateStates
     * restores 0.5 once it drops below zero.
     */
    private float whackTime = 0.5f;
    /**
     * Fraction of the leap from 0 to 1, raised by 0.01 per move call while airborne; 0.5 starts
     * LANDING and 1.0 gives LANDED.
     */
    private float leapProgress = 0f;
    private float leapDistance = 0f;

    private static final int TOTAL_WALK_FRAMES = 8;
    private static final int TOTAL_POUNCE_FRAMES = 8;
    public static final int TOTAL_DESPAWN_FRAMES = 8;
    private static final float DESPAWN_FRAME_DURATION = 0.115f;
    private boolean hasPlayedDespawn = false;
    public StampState specialState;
    private boolean facingRight = false; // default: facing left

    /**
     * Leap target: it follows the player while squatting, then holds the reticle's last position
     * once the leap begins. isMovingRight also reads it to face the player while immobile.
     */
    private PosVector2 cachedPlayerPos = new PosVector2();
    /**
     * Leap start point, refreshed on every squat update so the arc begins where the stamp actually
     * stood.
     */
    private PosVector2 cachedEnemyPos = new PosVector2();
    /**
     * Non-null from the start of a feral pounce until LANDED or STUN; isReticleActive reports
     * exactly this.
     */
    private ReticleModel cachedReticle;
    /**
     * Seconds, drained by the frame delta on every updateSpecialState call that is not whacked,
     * and allowed to go negative. STUN ends below 0, and AGGRESSIVE only turns FERAL at 0 or
     * below.
     */
    private float stunCooldown = 0f;

    public float getStunCooldown() { return stunCooldown;}

    public StampModel(PosVector2 worldPos) {
        super(worldPos, 1.25f, 30f);
        specialState = StampState.INACTIVE;
    }

    public boolean isReticleActive() {
        return cachedReticle != null;
    }

    public ReticleModel getReticle() {
        return cachedReticle;
    }

    @Override
    public boolean isMovingRight() {
        // While immobile the velocity gives no direction, so facing comes from which side the
        // cached player position lies on.
        if (isImmobile()) {
            return  worldPos.dirToPosVector(cachedPlayerPos).x > 0;
        }
        return super.isMovingRight();

    }

    /**
     * Animate the stamp
     */
    @Override
    public void updateAnimation(float dt) {
        // Cleared on every call, so the first-spawn flag is true for exactly the one call in which
        // the first spawn ends; firstTimeSpawnLock keeps respawns from raising it again.
        hasFinishedPlayingSpawnFirstTime = false;
        // The spawn animation blocks all other animation until its last frame has played.
        if (!hasPlayedSpawn) {
            spawnAnimationTimer += dt;
            if (spawnAnimationTimer >= FRAME_DURATION) {
                spawnAnimationTimer = 0;
                spawnAnimationFrame++;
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

        // Despawn frames play once; after hasPlayedDespawn is set, this branch is skipped and the
        // normal cycle runs.
        if (!hasPlayedDespawn && getEntityState() == EntityState.DESPAWNING) {
            despawnAnimationTimer += dt;
            if (despawnAnimationTimer >= DESPAWN_FRAME_DURATION) {
                despawnAnimationTimer = 0;
                despawnAnimationFrame++;
                if (despawnAnimationFrame >= TOTAL_DESPAWN_FRAMES) {
                    hasPlayedDespawn = true;
                }
            }
            return;
        }

        animationTimer += dt;

        // At most one frame advances per call, and resetting the timer to 0 drops any leftover
        // time.
        if (animationTimer < FRAME_DURATION) return;

        animationTimer = 0;

        // Use special state for leap animation if active
        switch (specialState) {
            case SQUAT_TRANSITION:
                // After 8 squat frames, setSpecialState moves to SQUAT_LOOP and restarts at frame
                // 0.
                animationFrame++;
                if (animationFrame >= TOTAL_POUNCE_FRAMES) {
                    setSpecialState(StampState.SQUAT_LOOP);
                }
                break;
            case SQUAT_LOOP:
                animationFrame = (animationFrame + 1) % TOTAL_POUNCE_FRAMES;
                break;
            case LEAP_TRANSITION:
                // Play through the frames, then hold on the last one
                animationFrame++;
                if (animationFrame >= TOTAL_POUNCE_FRAMES) {
                    animationFrame = TOTAL_POUNCE_FRAMES - 1;
                    // Assigned directly instead of through setSpecialState so the frame stays at 7
                    // rather than resetting to 0.
                    specialState = StampState.LEAP_HOLD;
                }
                break;
            case LEAP_HOLD:
                // Freeze on last frame
                break;
            case LANDING:
                animationFrame++;
                if (animationFrame >= TOTAL_POUNCE_FRAMES) {
                    animationFrame = 0;
                }
                break;
            case INACTIVE:
            default:
                // Also covers LANDED and STUN, which play the walk cycle.
                animationFrame = (animationFrame + 1) % TOTAL_WALK_FRAMES;
                break;
        }
    }

    public boolean isInAir() {
        return specialState == StampState.LANDING || specialState == StampState.LEAP_TRANSITION || specialState == StampState.LEAP_HOLD;
    }

    /** @return which animation frame is currently being displayed */
    @Override
    public int getAnimationFrame() {  return animationFrame;  }

    /** @return which spawn animation frame is currently being displayed */
    public int getSpawnAnimationFrame() {
        return spawnAnimationFrame;
    }
    public int getDespawnAnimationFrame() { return despawnAnimationFrame; }
    public StampState getSpecialState() { return specialState;}

    // Counts down and returns the time left in the whacked state
    public float remainingWhackTime() {
        // Uses the global frame delta, so each call uses up one frame of whack time; it must be
        // called only once per frame.
        this.whackTime -= Gdx.graphics.getDeltaTime();
        return whackTime;
    }

    /**
     * Update this Stamp AI such that it will approach the player when close.
     *
     * @param playerLoc the player's location in the maze
     */
    @Override
    public void updateStates(PosVector2 playerLoc) {
        // A stamp in the PLAYER state runs no AI.
        if (getEntityState() == EntityState.PLAYER) {
            return;
        }
        PosVector2 spriteLoc = getWorldPos();
        float distance = spriteLoc.dirToPosVector(playerLoc).len();
        // Handle special transitions for reticle
        updateSpecialState(playerLoc, distance);

        // Stamp is in the middle of pouncing
        boolean isMidPounce = specialState != StampState.INACTIVE;
        switch (this.getEntityState()) {
            case PASSIVE:
                // Distance thresholds work as bands. For example, at 250 units an AGGRESSIVE stamp
                // stays aggressive, while a FERAL one stays feral until past 300 (AGGRESSIVE) or
                // 600 (PASSIVE), and never leaves while mid-pounce.
                if (distance < 300) {
                    this.setEntityState(EntityState.AGGRESSIVE);
                }
                break;
            case WHACKED:
                this.setVelocityVector(DirVector2.NO_DIR);
                float timeLeft = remainingWhackTime();
                if (timeLeft < 0) {
                    this.setEntityState(EntityState.PASSIVE);
                    // A new cooldown is set only when the old one has run out, so a repeat whack
                    // cannot extend it; at whackedLevel 2 it becomes 14 seconds.
                    if (stunCooldown < 0) {
                        stunCooldown = 7f * whackedLevel;
                    }
                    this.whackTime = 0.5f; // Reset after whacked state has finished

                }
                break;
            case FERAL:
                if (distance > 600 && !isMidPounce) {
                    this.setEntityState(EntityState.PASSIVE);
                }
                else if (distance > 300 && !isMidPounce) {
                    this.setEntityState(EntityState.AGGRESSIVE);
                }
                break;
            case AGGRESSIVE:
                if (distance > 600) {
                    this.setEntityState(EntityState.PASSIVE);
                }
                else if (distance < 225 && stunCooldown <= 0) {
                    this.setEntityState(EntityState.FERAL);
                }
                break;
        }
    }

    private void updateSpecialState(PosVector2 playerLoc, float distance) {
        // If the player whacks the stamp during a special state, enter STUN
        if (this.state == EntityState.WHACKED) {
            // A whack overrides any pounce stage and also skips the cooldown drain below for as
            // long as the stamp stays WHACKED.
            setSpecialState(StampState.STUN);
            return;
        }
        stunCooldown -= Gdx.graphics.getDeltaTime();
        switch (getSpecialState()) {
            case INACTIVE:
                if (getEntityState() == EntityState.FERAL) {
                    // The reticle starts on a copy of the stamp's position so that moving it does
                    // not move the stamp.
                    cachedReticle = new ReticleModel(getWorldPos().cpy());
                    cachedPlayerPos.set(playerLoc);
                    cachedEnemyPos.set(getWorldPos());
                    setLeapProgress(0f);
                    setSpecialState(StampState.SQUAT_TRANSITION);
                }
                break;
            case SQUAT_TRANSITION:
                // If the player whacks the stamp during squat, abandon the pounce
                if (this.state == EntityState.WHACKED) {
                    setSpecialState(StampState.INACTIVE);
                    break;
                }
                cachedEnemyPos.set(getWorldPos());
                cachedPlayerPos.set(playerLoc);
                break;
            case SQUAT_LOOP:
                // If the player whacks the stamp during squat, abandon the pounce
                if (this.state == EntityState.WHACKED) {
                    setSpecialState(StampState.INACTIVE);
                    break;
                }
                // The reticle chases the player; once it turns PASSIVE, its spot becomes the fixed
                // landing target and the leap starts.
                if (cachedReticle != null) {
                    cachedReticle.updateStates(playerLoc);
                    // If the reticle is no longer chasing the player, continue to leap
                    if (cachedReticle.getEntityState() == EntityState.PASSIVE) {
                        cachedPlayerPos.set(cachedReticle.getWorldPos());
                        setSpecialState(StampState.LEAP_TRANSITION);
                    }
                }
                cachedEnemyPos.set(getWorldPos());
                // Until the leap, the stamp faces the player; the leap keeps the reticle's spot.
                if (getSpecialState() == StampState.SQUAT_LOOP) {
                    cachedPlayerPos.set(playerLoc);
                }
                break;
            case LEAP_HOLD:
                // Start landing once far enough into the leap
                if (isNearCachedTarget()) {
                    setSpecialState(StampState.LANDING);
                }
                break;
            case LANDING:
                if (getLeapProgress() >= 1.0f) {
                    setSpecialState(StampState.LANDED);
                }
                break;
            case LANDED:
                // LANDED lasts just over one second of frame time before STUN, and the timer is
                // cleared for the next landing.
                tickStateTimer(Gdx.graphics.getDeltaTime());
                if (stateTimer > 1f) {
                    setSpecialState(StampState.STUN);
                    stateTimer = 0f;
                }
                // Hide reticle after landing
                cachedReticle = null;
                break;
            case STUN:
                // Leaves STUN once stunCooldown is negative; after a whack, stunCooldown may
                // already have been set to 7 times the whack level.
                if (stunCooldown < 0) {
                    setSpecialState(StampState.INACTIVE);
                }
                // Hide reticle in STUN
                if (cachedReticle != null) {
                    cachedReticle = null;
                }
                break;
        }
    }

    @Override
    public void move(BoardController board, PosVector2 playerPos, int tileSize) {
        // No movement during spawn, whack or despawn, nor in STUN below.
        if (!hasPlayedSpawn || getEntityState() == EntityState.WHACKED || getEntityState() == EntityState.DESPAWNING) {
            setVelocityVector(DirVector2.NO_DIR);
            return;
        }
        if (specialState == StampState.STUN) {
            setVelocityVector(DirVector2.NO_DIR);
            return;
        }
        switch (state) {
            // A* steering toward the board tile that holds the player.
            case PASSIVE, AGGRESSIVE, SPAWN:
                moveWithAStar(board, tileSize, playerPos, board.screenPosToBoardPos(playerPos));
                break;
            case FERAL:
                moveAggressiveStamp(playerPos);
                break;
        }
        // The reticle moves on the same board after the stamp.
        if (cachedReticle != null) {
            cachedReticle.move(board, playerPos, tileSize);
        }
    }

    public boolean isAirborne() {
        return specialState == StampState.LEAP_TRANSITION || specialState == StampState.LEAP_HOLD || specialState == StampState.LANDING;
    }

    private void moveAggressiveStamp(PosVector2 playerPos) {
        // don't move if whacked out of special state
        if (state == EntityState.WHACKED) return;

        setAccelerationVector(DirVector2.NO_DIR);
        switch (specialState) {
            case LEAP_TRANSITION:
            case LANDING:
            case LEAP_HOLD:
                // Perform a leap toward the cached position
                float speed = 0.01f; // Leap progress added per step
                // Capped at 1, so the leap takes 100 move calls, and LANDING begins after 50.
                float progress = Math.min(this.getLeapProgress() + speed, 1f);
                this.setLeapProgress(progress);
                // Interpolate position from Enemy's cached position to player's cached position

                DirVector2 cacheEnemyToCachedPlayer = this.getCachedEnemyPos().dirToPosVector(this.getCachedPlayerPos());
                cacheEnemyToCachedPlayer.scl(progress);
                // Straight-line interpolation, start + (target − start) × progress: from (0,0) to
                // (100,0) at progress 0.25 this gives (25,0).
                PosVector2 newPos = this.getCachedEnemyPos().cpy().moveInDir(cacheEnemyToCachedPlayer);

                // Move horizontally and vertically (arc)
                float arcHeight = 20f;
                // The arc adds sin(π·p)·20: 0 at both ends, 20 at the midpoint, and about 14.1 at
                // p = 0.25.
                float arc = (float)Math.sin(progress * Math.PI) * arcHeight;
                setWorldPos(new PosVector2(newPos.x, newPos.y + arc));
                // A zero velocity keeps applyVelocity from adding motion on top of the position
                // set here.
                setVelocityVector(DirVector2.NO_DIR); // Prevent further direct movement
                break;
            case INACTIVE:
                // Approach the player directly
                PosVector2 spritePos = this.getWorldPos();
                DirVector2 dir = spritePos.dirToPosVector(playerPos);
                // A zero-length direction is left unnormalised, so a stamp standing on the player
                // stops instead of dividing by zero.
                if (dir.len() > 0) {
                    dir.nor();
                }
                this.setVelocityVector(dir);
                break;
            default:
                // Squat, LANDED and STUN stand still.
                setVelocityVector(DirVector2.NO_DIR);
                break;
        }
    }

    // Helper to check if the leap is at least halfway done
    private boolean isNearCachedTarget() {
        return getLeapProgress() >= 0.5f;

    }

    /**
     * Every state change restarts that state's animation at frame 0.
     */
    public void setSpecialState(StampState state) {
        this.specialState = state;
        this.animationFrame = 0;
    }

    @Override
    public boolean getHasPlayedSpawn() {
        return hasPlayedSpawn;
    }
    @Override
    public float getSpawnProgress() {
        return (float) spawnAnimationFrame / TOTAL_WALK_FRAMES;
    }

    public boolean getHasPlayedDespawn() {
        return hasPlayedDespawn;
    }
    public float getStateTimer() {
        return stateTimer;
    }

    public void tickStateTimer(float dt) {
        stateTimer += dt;
    }

    public void resetStateTimer() {
        stateTimer = 0f;
    }

    public float getLeapProgress() {
        return leapProgress;
    }

    public void setLeapProgress(float p) {
        leapProgress = p;
    }

    public float getLeapDistance() {
        return leapDistance;
    }

    // Accessors for cached positions
    public PosVector2 getCachedPlayerPos() { return cachedPlayerPos; }
    public PosVector2 getCachedEnemyPos() { return cachedEnemyPos; }

    @Override
    public void reset() {
        super.reset();
        specialState = StampState.INACTIVE;
        // Clears the whole pounce, including the reticle and the cached endpoints, so a reset
        // stamp starts walking.
        this.cachedReticle = null;
        this.stateTimer = 0f;
        this.leapProgress = 0f;

        this.leapDistance = 0f;
        this.hasPlayedDespawn = false;
        this.despawnAnimationFrame = 0;
        this.despawnAnimationTimer = 0f;
        cachedPlayerPos.set(0, 0);
        cachedEnemyPos.set(0, 0);

    }

    @Override
    public List<DirVector2> getSplatteredTiles(int whackLevel, DirVector2 dir) {
        // Splatter covers only the stamp's own tile, whatever the level or direction.
        return List.of(new DirVector2(0, 0));
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (cachedReticle != null) {
            // The reticle's timing advances with the stamp's.
            cachedReticle.update(dt);
        }
    }

    @Override
    public void applyVelocity() {
        super.applyVelocity();

        if (cachedReticle != null) {
            cachedReticle.applyVelocity();
        }
    }

    @Override
    public void applyVelocity(int scale) {
        super.applyVelocity(scale);

        if (cachedReticle != null) {
            // The reticle is advanced with the unscaled call.
            cachedReticle.applyVelocity();
        }
    }

    @Override
    public void setRespawning() {
        super.setRespawning();
        this.spawnAnimationFrame = 0;
        this.spawnAnimationTimer = 0f;
    }

}
