package edu.nornedor.cs3152.monsterpiece.model;

import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.controller.BoardController;
import edu.nornedor.cs3152.monsterpiece.controller.GameplayController;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents an abstract entity in the game world.
 *
 * This class serves as the base representation for all moving or interactive objects
 * such as enemies, obstacles, or the player. It tracks position, movement, and
 * animation state using directional vectors and provides core physics-like behavior.
 */
public abstract class EntityModel {
    /**
     * Returns whether this entity currently needs to recalculate its A*
     * path. Set to true whenever its state (FERAL,
     * AGGRESSIVE, etc.) has just changed.
     */
    public boolean needsPathRecalc() {
        // Set only by the base updateStates. Overrides that do not set it leave it false.
        return needsPathRecalc;
    }

    /**
     * Clears the flag after the A* path has been recalculated.
     */
    public void clearPathRecalcFlag() {
        this.needsPathRecalc = false;
    }

    /** Current particle animation frame. */
    protected int particleAnimationFrame = 0;
    /** Time accumulator for particleframe advance. */
    protected float particleAnimationTimer = 0f;
    protected boolean hasPlayedParticle = false;
    /** Duration of one frame in seconds (tweak for faster/slower). */
    protected static final float FRAME_DURATION           = 0.10f;
    protected static final float PARTICLE_FRAME_DURATION = 0.0325f;
    /** Total frames in the spawn animation */
    protected static final int TOTAL_SPAWN_FRAMES = 8;

    /**
     * Set by triggerParticle to 8 or 6. It starts at 8 before any whack.
     */
    protected int currentParticleFrames = TOTAL_SPAWN_FRAMES;
    /** True once the spawn animation has completed. */
    protected boolean hasPlayedSpawn                      = false;
    /** Signals to the Controller that the first-time spawn - including particle, is done */
    protected boolean hasFinishedPlayingSpawnFirstTime = false;
    /** Signals to the Controller that the spawn-first-time animation is done*/
    protected boolean firstTimeSpawnLock = false;

    /**
     * Defaults to pointing right until triggerParticle snaps it to a whack direction.
     */
    private DirVector2 particleDirection = DirVector2.RIGHT.cpy();

    public enum EntityType {
        BUCKET, STAMP, BRUSH, PLAYER
    }

    /**
     * Represents the current behavioral or visual state of the entity.
     * Different states may alter rendering or enemy behavior.
     */
    public enum EntityState {
        SPAWN, PASSIVE, AGGRESSIVE, WHACKED, FERAL, DESPAWNING, PLAYER
    }

    /** Level of whacking applied to the entity */
    protected int whackedLevel = 0;

    /** World position of the entity */
    protected PosVector2 worldPos;

    /** Starting position of the entity when level began*/
    protected PosVector2 startPos;

    /** Velocity vector determining movement direction and speed */
    protected DirVector2 velocity;

    /** Current target acceleration for the entity */
    protected DirVector2 acceleration;

    /** Internal acceleration vector used for smooth movement */
    private DirVector2 internalAcceleration;

    /** Maximum velocity limit */
    protected float maxVelocity;

    /**
     * Rotation speed in radians per second used to smoothly rotate
     * the internal acceleration vector toward the target direction.
     */
    private float rotationFactor = 25f;

    /** Acceleration factor used to scale velocity updates */
    protected float accelerationFactor;

    /** Current color of the entity (affects visual/animation) */
    public GameplayController.Colors color;

    /**
     * True if the A* path needs recalculation on next AI update.
     */
    private boolean needsPathRecalc = false;

    /** Type of the entity */
    public EntityType entityType;

    /** Path of grid positions for movement */
    public LinkedList<PosVector2> movementPath;

    /** Current state of the entity */
    public EntityState state;

    /** Returns the world position of the entity */
    public PosVector2 getWorldPos() {
        return worldPos;
    }

    public void setWorldPos(PosVector2 worldPos) {
        // Copies into the existing vector, so references already returned by getWorldPos keep
        // tracking the entity.
        this.worldPos.set(worldPos);
    }


    /** Returns the board position of the entity */
    public PosVector2 getBoardPos(BoardController board) {
        return new PosVector2(board.screenPosToBoardPos(worldPos));
    }

    /** Returns the current velocity vector */
    public DirVector2 getVelocity() {
        return velocity;
    }

    /**
     * Each axis is compared separately against 0.01, so a slow diagonal drift also counts as
     * immobile.
     */
    public boolean isImmobile() {
        return Math.abs(velocity.x) < 0.01 && Math.abs(velocity.y) < 0.01;
    }

    /** Returns the maximum speed of the entity */
    public float getMaxVelocity() {
        return maxVelocity;
    }

    /**
     * Sets the velocity vector of the entity.
     *
     * @param velocity New velocity direction vector
     */
    public void setVelocityVector(DirVector2 velocity) {
        // Copies into the existing vector. Passing a shared constant such as DirVector2.NO_DIR
        // does not alias it.
        this.velocity.set(velocity);
    }

    /**
     * Sets the target acceleration vector.
     * Also initializes internal acceleration if not yet set.
     *
     * @param acceleration New target acceleration
     */
    public void setAccelerationVector(DirVector2 acceleration) {
        this.acceleration.set(acceleration);

        if (internalAcceleration == null) {
            // Initialize internal vector on first use
            internalAcceleration = new DirVector2(acceleration);
        }
    }

    /**
     * Animates the entity based on time delta.
     * 
     * This function should be implemented differently for different entities since they have different behaviors.
     *
     * @param deltaTime Time elapsed since last frame
     */
    public abstract void updateAnimation(float deltaTime);

    /**
     * Advances the particle‐spawn animation by dt seconds.
     * Call once per frame from your rendering controller.
     * @param dt Delta-time since last update
     */
    public void updateParticleAnimation(float dt) {
        // 0.0325 s per frame: 8 frames take 0.26 s and 6 frames take 0.195 s. The frame keeps
        // counting past currentParticleFrames if calls continue after hasPlayedParticle is set.
        particleAnimationTimer += dt;
        if (particleAnimationTimer >= PARTICLE_FRAME_DURATION) {
            particleAnimationFrame++;
            particleAnimationTimer = 0;
            // If we hit the end, mark played
            if (particleAnimationFrame >= currentParticleFrames) {
                hasPlayedParticle = true;
            }
        }
    }

    /**
     * Returns the current animation frame index.
     * Used by rendering logic to cycle through sprite frames.
     *
     * @return Current animation frame index
     */
    public abstract int getAnimationFrame();

    /** Returns the current color of the entity */
    public GameplayController.Colors getColor() {
        return color;
    }

    public void setPath(LinkedList<PosVector2> path) {
        this.movementPath = path;
    }

    public LinkedList<PosVector2> getPath() {
        return movementPath;
    }

    /**
     * Sets the color of the entity.
     *
     * @param color New color enum value
     */
    public void setColor(GameplayController.Colors color) {
        this.color = color;
    }

    /** Returns true if the entity is currently moving to the right */
    public boolean isMovingRight() {
        return velocity.x > 0;
    }

    /** Returns true if the entity is currently moving to the left */
    public boolean isMovingLeft() {
        return velocity.x < 0;
    }

    /** Returns the current state (e.g. passive, aggressive, etc.) */
    public EntityState getEntityState() {
        return state;
    }

    /**
     * Sets the entity's current state.
     *
     * @param state New state enum value
     */
    public void setEntityState(EntityState state) {
        this.state = state;
    }

    // Default state transitions; entity classes may override
    public void updateStates(PosVector2 playerLoc) {
        // Player-controlled entities never change state here.
        if (this.getEntityState() == EntityState.PLAYER) {
            return;
        }

        PosVector2 spriteLoc = this.getWorldPos();

        DirVector2 conn = spriteLoc.dirToPosVector(playerLoc);
        float distance = conn.len();

        switch (this.getEntityState()) {
            // AGGRESSIVE -> FERAL does not set needsPathRecalc. Every other distance transition
            // here does.
            case PASSIVE:
                if (distance < 300f) {
                    this.setEntityState(EntityState.AGGRESSIVE);
                    needsPathRecalc = true;
                }
                break;
            case WHACKED:
                // scl changes velocity in place. At 0.92 per call, a speed of 1.5 needs 33 calls
                // to fall below 0.1 and reach DESPAWNING.
                this.setVelocityVector(this.getVelocity().scl(.92f));
                if (this.getVelocity().len() < .1f) {
                    this.setEntityState(EntityState.DESPAWNING);
                }
                break;
            case FERAL:
                if (distance > 200f) {
                    this.setEntityState(EntityState.PASSIVE);
                    needsPathRecalc = true;
                } else if (distance > 100f) {
                    this.setEntityState(EntityState.AGGRESSIVE);
                    needsPathRecalc = true;
                }
                break;
            case AGGRESSIVE:
                if (distance > 600f) {
                    this.setEntityState(EntityState.PASSIVE);
                    needsPathRecalc = true;
                } else if (distance <100f) {
                    this.setEntityState(EntityState.FERAL);
                }
                break;
            default:
                break;
        }
    }

    // Movement system based on AStar implementation ideas
    protected void moveWithAStar(BoardController board, int tileSize, PosVector2 playerWorldPos, PosVector2 playerBoardPos) {
        // When on the player's tile, steer straight at the player. Otherwise follow movementPath,
        // whose head (index 0) is the next board tile.
        PosVector2 currentTile = board.screenPosToBoardPos(worldPos);

        // Check if we're on the same tile as the player - if so, move directly toward them
        if (playerWorldPos != null && currentTile.epsilonEquals(playerBoardPos)) {
            DirVector2 dir = worldPos.dirToPosVector(playerWorldPos);
            // Skipping directions of length 0.5 or less avoids normalizing a near-zero vector and
            // leaves the previous acceleration unchanged.
            if (dir.len() > 0.5f) {  // Only move if we're not already at the player's position
                dir.nor();  // Normalize to unit vector for consistent acceleration
                setAccelerationVector(dir);
            }
            return;
        }

        // Otherwise follow the path
        if (movementPath != null && !movementPath.isEmpty()) {
            PosVector2 nextTileGridPos = movementPath.get(0);
            PosVector2 nextTileScreenPos = board.boardPosToScreenPos(nextTileGridPos);

            // The half-tile offset aims at the tile's center rather than the point
            // boardPosToScreenPos returns.
            nextTileScreenPos.add(tileSize / 2f, tileSize / 2f);

            float distToNextCenter = new Vector2(nextTileScreenPos).sub(worldPos).len();

            if (distToNextCenter < tileSize * 0.1f) {
                // This consumes the list passed to setPath, which is stored by reference, so the
                // caller's list shrinks as well.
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
                direction.nor();  // Normalize the direction vector
                // Clamp direction to prevent stepping over holes
                direction = clampDirectionAwayFromHoles(direction, currentTile, board, tileSize);
                setAccelerationVector(direction);
            } else {
                setAccelerationVector(DirVector2.NO_DIR);
            }

        } else {
            setAccelerationVector(DirVector2.NO_DIR);
        }
    }

    /**
     * Clamps the movement direction to prevent motion directly outward from the
     * current tile if there is a hole in that direction and the entity is near
     * the tile's boundary. This avoids falling into a hole when pathing across a
     * non-continuous tile.
     */
    private DirVector2 clampDirectionAwayFromHoles(DirVector2 direction, PosVector2 currentTile, BoardController board, int tileSize) {
        // The center is found with a (+half, -half) offset, the same one dampVelocityNearHoles
        // uses. Threshold example: tileSize 64 gives 22.4 units from center.
        PosVector2 tileCenter = board.boardPosToScreenPos(currentTile);
        tileCenter.moveInDir(new DirVector2(tileSize / 2f, -tileSize / 2f));
        float threshold = tileSize * 0.35f;
        DirVector2 diff = tileCenter.dirToPosVector(worldPos);
        float distX = diff.x;
        float distY = diff.y;

        float dx = direction.x;
        float dy = direction.y;

        // Only the component that points at a hole neighbour is zeroed. The other axis keeps its
        // value, so the result may no longer be unit length.
        if (dx > 0 && distX > threshold && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.RIGHT))) {
            dx = 0f;
        }
        if (dx < 0 && distX < -threshold && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.LEFT))) {
            dx = 0f;
        }
        if (dy > 0 && distY > threshold && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.UP))) {
            dy = 0f;
        }
        if (dy < 0 && distY < -threshold && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.DOWN))) {
            dy = 0f;
        }

        return new DirVector2(dx, dy);
    }

    /**
     * WHACKED falls to default and its velocity is driven by updateStates. FERAL and SPAWN skip
     * hole damping and may cross tile edges near holes.
     */
    public void move(BoardController board, PosVector2 playerLoc, int tileSize) {
        switch (this.state) {
            case PASSIVE:
            case FERAL:
            case AGGRESSIVE:
            case SPAWN:
                moveWithAStar(board, tileSize, playerLoc, board.screenPosToBoardPos(playerLoc));
                if (state != EntityState.FERAL && state != EntityState.SPAWN) {
                    dampVelocityNearHoles(board, tileSize);
                }
                break;
            // Whacked state is handeled in ::updateStates 
           case DESPAWNING:
                setVelocityVector(DirVector2.NO_DIR);
                break;
            default:
                break;
        };
    }

    /**
     * Constructs a new EntityModel instance with specified initial parameters.
     *
     * @param worldPos Initial world position of the entity
     * @param maxVelocity Maximum movement speed
     * @param accelerationFactor Multiplier that influences how quickly velocity increases
     */
    public EntityModel(PosVector2 worldPos, float maxVelocity, float accelerationFactor) {
        // Copies keep the caller's vector unaliased. startPos is kept so reset can return the
        // entity here.
        this.worldPos = worldPos.cpy();
        this.startPos = worldPos.cpy();
        this.velocity = new DirVector2();
        this.acceleration = new DirVector2();
        this.internalAcceleration = new DirVector2();
        this.color = GameplayController.Colors.BLANK;
        this.maxVelocity = maxVelocity;
        this.accelerationFactor = accelerationFactor;
        this.state = EntityState.SPAWN;
    }

    /**
     * Whether or not holes in tiles affect this entity.
     */
    public boolean ignoresHoles() {
        return false;
    }

    /** Applies current velocity vector to change position. */
    public void applyVelocity() {
        this.worldPos.moveInDir(velocity); 
    }

    /**
     * Applies the velocity scale times in one tick. A scale of 0 or less leaves the position
     * unchanged.
     */
    public void applyVelocity(int scale) {
        for (int i=0; i < scale; i++) this.worldPos.moveInDir(velocity); 
    }

    /**
     * Updates velocity and internal acceleration over time.
     *
     * Gradually rotates the internal acceleration vector toward the target acceleration,
     * then uses it to influence velocity, clamping to the entity's max speed.
     *
     * @param deltaTime Time elapsed since the last update
     */
    public void update(float deltaTime) {
        // WHACKED skips both acceleration and friction, so only updateStates' decay changes its
        // velocity.
        if (state != EntityState.WHACKED) {
        // Update how the entity should accelerate based on rotation rate
        updateInternalAcceleration(deltaTime);

        if (internalAcceleration.epsilonEquals(Vector2.Zero)) {
            // Friction: 0.8 per call with no input takes a speed of 1.5 below 0.1 in 13 calls,
            // then snaps to zero.
            velocity.scl(0.8f);
            if (velocity.len() < 0.1f) velocity.setZero();
        } else {
            // With a unit direction, a factor of 30 and dt 1/60, speed grows by 0.5 per frame. A
            // maxVelocity of 1.5 is reached in 3 frames.
            velocity
                .add(internalAcceleration.cpy().scl(deltaTime * accelerationFactor))
                .clamp(0, maxVelocity);
        }}
    }

    /**
     * Fire off the particleburst animation.
     * @param whackLevel  level of the whack; 2 or higher plays the longer animation
     */
    public void triggerParticle(int whackLevel, DirVector2 whackDir) {
        // A whack below level 2 plays 6 particle frames and level 2 or higher plays 8. The timer
        // is restarted so a new whack replays from frame 0.
        this.particleAnimationFrame        = 0;
        this.particleAnimationTimer = 0f;
        hasPlayedParticle   = false;
        currentParticleFrames         = whackLevel >= 2
                        ? TOTAL_SPAWN_FRAMES
                        : TOTAL_SPAWN_FRAMES - 2;
        whackedLevel = whackLevel;

        // Snap the whack direction to the nearest multiple of 90 degrees
        float angle = Math.round(whackDir.angleDeg(DirVector2.RIGHT) / 90f) * 90f;
        // The angle is now a multiple of 90. For example, 130 degrees rounds to 90, giving roughly
        // (0, 1).
        float rad = (float) Math.toRadians(angle);
    
        particleDirection = new DirVector2((float) Math.cos(rad), (float) Math.sin(rad));
        
    }

    /**
     * Dampens a moving entity's velocity when it gets close to a tile edge
     * that overhangs a hole. If the motion would carry the entity off the edge
     * of a continuous ground tile, its velocity will be zeroed out.
     */
    private void dampVelocityNearHoles(BoardController board, int tileSize) {
        // Example with tileSize 64: moving straight, a component toward a hole neighbour is zeroed
        // past 22.4 units from center. Moving diagonally, it is zeroed past 12.8.
        PosVector2 currentTile = board.screenPosToBoardPos(worldPos);
        PosVector2 tileCenter = board.boardPosToScreenPos(currentTile);
        tileCenter.moveInDir(new DirVector2(tileSize / 2f, -tileSize / 2f));
        float threshold = tileSize * 0.35f;
        DirVector2 diff = tileCenter.dirToPosVector(worldPos);
        float distX = diff.x;
        float distY = diff.y;

        if (distX > threshold && velocity.x > 0 && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.RIGHT))) {
            velocity.x = 0f;
        }
        if (distX < -threshold && velocity.x < 0 && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.LEFT))) {
            velocity.x = 0f;
        }
        if (distY > threshold && velocity.y > 0 && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.UP))) {
            velocity.y = 0f;
        }
        if (distY < -threshold && velocity.y < 0 && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.DOWN))) {
            velocity.y = 0f;
        }

        // The loose pass runs after the strict one. A component already zeroed above fails the !=
        // 0 check here, so reordering the passes changes the result.
        float looseThreshold = tileSize * 0.20f;
        if (distX > looseThreshold && velocity.x > 0 && velocity.y != 0f && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.RIGHT))) {
            velocity.x = 0f;
        }
        if (distX < -looseThreshold && velocity.x < 0 && velocity.y != 0f && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.LEFT))) {
            velocity.x = 0f;
        }
        if (distY > looseThreshold && velocity.y > 0 && velocity.x != 0f && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.UP))) {
            velocity.y = 0f;
        }
        if (distY < -looseThreshold && velocity.y < 0 && velocity.x != 0f && isTileHole(board, currentTile.cpy().moveInDir(DirVector2.DOWN))) {
            velocity.y = 0f;
        }
    }

    /** Returns true if the given board position lies on the board and is a hole (spawn tile). */
    private boolean isTileHole(BoardController board, PosVector2 pos) {
        // x is treated as the row and y as the column. Positions off the board report false, so
        // board edges never count as holes.
        int row = (int) pos.x;
        int col = (int) pos.y;
        if (row < 0 || row >= board.getNumRows() || col < 0 || col >= board.getNumColumns()) {
            return false;
        }
        return board.getTile(pos).isSpawn();
    }

    /**
     * Gradually rotates the internal acceleration vector toward the target acceleration vector.
     *
     * If the change in angle is small enough, it snaps directly to the target direction.
     *
     * @param deltaTime Time elapsed since the last update
     */
    private void updateInternalAcceleration(float deltaTime) {
        // Don't rotate if no acceleration input
        if (acceleration.epsilonEquals(Vector2.Zero)) {
            internalAcceleration.set(0, 0);
            return;
        }

        // Calculate angle difference between current and target acceleration
        float angle = internalAcceleration.angleRad(acceleration);

        // Force direct snap if the target is nearly opposite
        if (Math.abs(angle) >= Math.PI - 0.25 && Math.abs(angle) <= Math.PI + 0.25) {
            // Within 0.25 rad of a reversal the vector jumps straight to the target instead of
            // turning through half a circle.
            internalAcceleration = acceleration.cpy();
            return;
        }

        // Snap directly if change is tiny
        if (Math.abs(angle) <= rotationFactor * deltaTime) {
            // At 25 rad/s and dt 1/60 the turn limit is about 0.42 rad (24 degrees) per frame, so
            // smaller changes snap. The copy keeps the internal vector from aliasing acceleration.
            internalAcceleration = acceleration.cpy();
        } else {
            // Rotate gradually toward target direction
            int sign = angle < 0 ? 1 : -1;
            internalAcceleration.rotateRad(sign * rotationFactor * deltaTime);
        }
    }

/**
 * Calculates which tiles are affected by entity splat based on given whack level.
 * 
 * This function should be implemented differently for different entities since they have differrent behaviors.
 *
 * @return Returns a list of the tiles+orientation to be whacked.
 */
public abstract List<DirVector2> getSplatteredTiles(int whackLevel, DirVector2 dir);

/** Once spawn is complete set to true*/
    public boolean getHasPlayedSpawn() {
        return hasPlayedSpawn;
    }

    public boolean getHasFinishedPlayingSpawnFirstTime() {
        return hasFinishedPlayingSpawnFirstTime;
    }

    /** Gets the progress of the current spawn animation*/
    public abstract float getSpawnProgress();

    /** Forces respawn to play even if first time spawn is locked*/ 
    public void setRespawning() {
        // firstTimeSpawnLock is not cleared, so hasFinishedPlayingSpawnFirstTime is not raised
        // again for this spawn.
        this.state = EntityState.SPAWN;
        hasPlayedSpawn = false;
    }

    public int getWhackedLevel() {
        return whackedLevel;
    }

    public boolean getHasPlayedParticle() {
        return hasPlayedParticle;
    }

    public int getParticleAnimationFrame() {
        return particleAnimationFrame;
    }

    public DirVector2 getParticleDirection() {
        return particleDirection;
    }

    public void reset() {
        this.worldPos.set(startPos);
        this.color = GameplayController.Colors.BLANK;
        // Fresh vector objects are created, so references previously returned by getVelocity stop
        // tracking. state becomes PASSIVE, not SPAWN.
        this.velocity = DirVector2.NO_DIR.cpy();
        this.acceleration = DirVector2.NO_DIR.cpy();
        this.internalAcceleration = DirVector2.NO_DIR.cpy();
        this.state = EntityState.PASSIVE;
        this.hasPlayedSpawn = false;
    }
}
