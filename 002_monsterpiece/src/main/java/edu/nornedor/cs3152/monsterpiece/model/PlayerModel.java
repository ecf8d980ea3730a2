/*
 * Models the player: update integrates steering physics and runs the dash, immunity and
 * hit-knockback timers, while the separate update*Animation methods each advance one animation and
 * several of them move specialState forward when they finish. Spawn leads to REST, whack leads to
 * REST, a completed fall leads to ATTACKED, and the win transition leads to WIN_LOOP. A single
 * dashTimer counts both the dash duration and the cooldown that follows it. specialState is the
 * shared switch that update, isImmune, processDash and the animation methods all read, so an
 * outside caller picks which animation method to call each frame based on it.
 */
package edu.nornedor.cs3152.monsterpiece.model;

import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;

import java.util.List;

public class PlayerModel extends EntityModel {

    // Special states for the player.
    public enum PlayerState {
        REST, SPAWNING, WHACKING, DASHING, FALLING, ATTACKED, WIN_TRANSITION, WIN_LOOP,
    }

    // Possible directions the player can face
    public enum Direction {
        FRONT, BACK, LEFT, RIGHT
    }

    // Fields for the current facing direction
    public Direction facing = Direction.LEFT;

    // Dash fields / cooldowns
    private float DASH_TIME = 0.3f;
    /**
     * With DASH_TIME 0.3, a dash that starts at t=0 ends at 0.3 s and dashing is allowed again at
     * 0.9 s, because the timer restarts from zero for this cooldown.
     */
    private float DASH_COOLDOWN = 0.6f;
    private float dashTimer;
    private boolean canDash;

    // Immunity to spikes/hits
    private float IMMUNITY_TIME = 1.0f;
    /**
     * Counts only while isImmune is set; see update for the release rule.
     */
    private float immunityTimer;
    private boolean isImmune;

    // Set for one update when the fall animation completes
    private boolean fallJustFinished = false;

    private boolean hasCharged = false;

    private boolean isCharging = false;

    // Animation constants
    private static final int WHACK_FRAMES = 5;
    private static final int WALK_FRAMES = 8;
    private static final int IDLE_FRAMES = 8;
    private static final int FALL_FRAMES = 18;
    private static final int WIN_FRAMES = 8;
    private static final int ATTACKED_FRAMES = 4;
    private static final int SPAWN_FRAMES = 14;
    private static final int CHARGED_TRANSITION_FRAMES = 12;
    private static final int CHARGED_LOOP_FRAMES = 4;

    private static final float WHACK_FRAME_DURATION = 0.0825f;
    private static final float FALL_FRAME_DURATION = 0.076f;
    private static final float ATTACKED_FRAME_DURATION = 0.15f;
    private static final float SPAWN_FRAME_DURATION = 0.07f;
    private static final float CHARGED_TRANSITION_FRAME_DURATION = 0.034f;
    private static final float CHARGED_LOOP_FRAME_DURATION = 0.095f;

    // Animation frame and timer fields
    private int whackAnimationFrame;
    private int walkAnimationFrame;
    private int idleAnimationFrame;
    private int fallAnimationFrame;
    private int winAnimationFrame;
    private int attackedAnimationFrame;
    private int chargedTransitionAnimationFrame;
    private int chargedLoopAnimationFrame;

    private int spawnAnimationFrame = 0;

    private float whackAnimationTimer;
    private float walkAnimationTimer;
    private float idleAnimationTimer;
    private float fallAnimationTimer;
    private float winAnimationTimer;
    private float attackedAnimationTimer;
    private float chargedTransitionAnimationTimer;
    private float chargedLoopAnimationTimer;

    private float spawnAnimationTimer = 0f;

    // Hit impulse when taking damage
    private DirVector2 hitImpulseDir = new DirVector2();
    /**
     * Time spent in the current ATTACKED knockback; it drives the decay of the impulse and the
     * return to REST.
     */
    private float attackedTimer = 0f;
    // Duration of attacked animation and impulse
    private static final float ATTACKED_DURATION = 0.4f;
    // Base strength/speed of the get-hit impulse
    private static final float HIT_IMPULSE_SPEED = 7.5f;

    // The player's facing when whacking
    private Direction whackFacing = Direction.LEFT;

    // Flag for if player is rendered
    private boolean render = true;

    // Allow field for custom behaviors like being inactive (spawning/falling, etc)
    private PlayerState specialState;

    /**
     * A new player starts in SPAWNING, so it cannot dash and counts as immune until
     * updateSpawnAnimation finishes.
     */
    public PlayerModel(PosVector2 pos, float maxVelo) {
        super(pos, maxVelo, 30);
        this.state = EntityState.PLAYER;
        specialState = PlayerState.SPAWNING;
        dashTimer = 0f;
        canDash = true;
        immunityTimer = 0f;
        isImmune = false;
    }

    /**
     * FRONT maps to negative y and every other value, BACK included, falls through to positive y.
     */
    public DirVector2 getDirectionVector2(Direction dir) {
        if(dir == Direction.LEFT) {
            return new DirVector2(-1, 0);
        }
        if(dir == Direction.RIGHT) {
            return new DirVector2(1, 0);
        }
        if(dir == Direction.FRONT) {
            return new DirVector2(0, -1);
        }
        return new DirVector2(0, 1);
    }

    public boolean getRender() {
        return render;
    }

    public void setRender(boolean render) {
        this.render = render;
    }

    @Override
    /*
     * 1. When user is not holding any WASD keys, apply a deceleration
     * force to the player's acceleration vector every frame proportional to
     * the magnitude of the player's velocity
     * 2. Use the velocity vector to decay the acceleration vector by reflecting
     * the accel. force to the projection of the velocity onto the force vector
     */
    public void update(float dt) {
        // Dash velocity is left alone while DASHING, so the dash impulse is neither damped nor
        // clamped to maxVelocity.
        if(specialState != PlayerState.DASHING) {
            if(acceleration.epsilonEquals(Vector2.Zero) && !velocity.epsilonEquals(Vector2.Zero)) {
                // With no input the acceleration becomes the opposite of velocity, which acts as a
                // braking force proportional to speed.
                acceleration = velocity.cpy().scl(-1f);
            }

            else if(!acceleration.epsilonEquals(Vector2.Zero) && !velocity.epsilonEquals(Vector2.Zero)) {
                // The dot is clamped at zero, so moving against the input realigns toward zero
                // speed; for example, velocity (4,0) with input (0,1) gives dot 0, and the lerp by
                // 0.3 leaves (2.8,0) before the input is added.
                float dot = velocity.dot(acceleration.cpy().nor());
                Vector2 realignedVelocity = acceleration.cpy().nor().scl(Math.max(dot, 0));
                velocity.lerp(realignedVelocity, 0.3f);
            }

            // scl changes acceleration in place, so the stored acceleration is scaled by dt times
            // accelerationFactor after this line.
            velocity.add(acceleration.scl(dt * accelerationFactor)).clamp(0, maxVelocity);
        }

        // Immunity
        if (isImmune) immunityTimer += dt;
        // Immunity is released after 1 s, but it is kept through the whole fall and then released
        // on the first update after the fall ends.
        if (immunityTimer >= IMMUNITY_TIME) {
            if (specialState != PlayerState.FALLING) {
                isImmune = false;
                immunityTimer = 0f;
            }
        }

        if (specialState == PlayerState.SPAWNING) {
            // The timer is zeroed each update while spawning, so the 0.6 s cooldown only starts
            // once spawning ends.
            canDash = false;
            dashTimer = 0f;
        }

        // During falling, player is stationary and un-dashable, and charged states are reset
        if (specialState == PlayerState.FALLING) {
            acceleration.set(0, 0);
            velocity.set(0, 0);
            canDash = false;
            resetChargedStates();
        }

        // When whacking, reset charged states
        if (specialState == PlayerState.WHACKING) {
            resetChargedStates();
        }

        // ATTACKED impulse and un-dashable state
        if (specialState == PlayerState.ATTACKED) {
            // The speed decays linearly from 7.5 toward zero over 0.4 s; at 0.2 s into the hit the
            // player moves at 3.75.
            attackedTimer += dt;
            // Soft impulse based on direction, decaying over the ATTACKED duration
            setVelocityVector(
                hitImpulseDir.cpy().scl(HIT_IMPULSE_SPEED * (1f - attackedTimer / ATTACKED_DURATION))
            );
            canDash = false;
            // The end of knockback also restores dashing, which stayed disabled for the whole hit.
            if (attackedTimer >= ATTACKED_DURATION) {
                attackedTimer = 0f;
                hitImpulseDir.set(0, 0);
                specialState = PlayerState.REST;
                canDash = true;
            }
        }

        // While dash is unavailable, increase dash timer to reenable dash
        if (!canDash) dashTimer += dt;
        if (specialState == PlayerState.DASHING) {

            if (dashTimer >= DASH_TIME) {
                specialState = PlayerState.REST;
                dashTimer = 0f;
            }
        }

        // Check if ready to dash again
        else {
            if (dashTimer >= DASH_COOLDOWN) {
                canDash = true;
                dashTimer = 0f;
            }
        }
    }

    /** Enter a dash state and impart dash impulse */
    public void processDash(DirVector2 dir) {
        // Ignored during cooldown or spawning; for example, a max velocity of 5 gives a dash speed
        // of 5.5.
        if (!(canDash) || getPlayerState() == PlayerState.SPAWNING) return;
        specialState = PlayerState.DASHING;
        dashTimer = 0f;
        canDash = false;
        setVelocityVector(dir.nor().scl(getMaxVelocity() * 1.1f));
    }

    /** Apply immunity only (no movement impulse). */
    public void processGetHit() {
        // Restarts the immunity window from zero, so repeated hits extend it.
        isImmune = true;
        immunityTimer = 0f;
    }

    /** Apply immunity and a hit impulse away from the attacker. */
    public void processGetHitWithImpulse(DirVector2 directionFromEnemy) {
        processGetHit();
        specialState = PlayerState.ATTACKED;
        attackedTimer = 0f;
        // A null or zero-length direction still puts the player in ATTACKED with immunity, but
        // with no knockback.
        if (directionFromEnemy != null && directionFromEnemy.len() > 0) {
            hitImpulseDir.set(directionFromEnemy.cpy().nor());
        } else {
            hitImpulseDir.set(0, 0);
        }
    }

    public PlayerState getPlayerState() {
        return this.specialState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.specialState = playerState;
    }

    /**
     * Returns true if the player is currently immune to damage.
     * Immunity is also granted while dashing, falling and spawning.
     */
    public boolean isImmune() {
        // The flag from a hit is combined with state-based immunity, so the result can be true
        // while isImmune itself is false.
        return isImmune
            || specialState == PlayerState.DASHING
            || specialState == PlayerState.FALLING
            || specialState == PlayerState.SPAWNING;
    }

    /**
     * A whack lasts 5 frames of 0.0825 s, about 0.41 s; walk, idle and attacked frames are zeroed
     * so they restart from their first frame afterwards.
     */
    public void updateWhackAnimation(float dt) {
        walkAnimationFrame = 0;
        whackAnimationTimer += dt;
        // Reset animations
        idleAnimationFrame = 0;
        attackedAnimationFrame = 0;
        if (whackAnimationTimer >= WHACK_FRAME_DURATION) {
            whackAnimationFrame++;
            whackAnimationTimer = 0f;
            // Animation completed
            if (whackAnimationFrame >= WHACK_FRAMES) {
                // Returning to REST ends the whack, and the frame is back at 0 for the next whack.
                whackAnimationFrame = 0;
                specialState = PlayerState.REST;
            }
        }
    }

    @Override
    public void updateAnimation(float dt) {
        // The walk loop cycles 8 frames of the inherited FRAME_DURATION and zeroes the idle and
        // attacked frames so they start fresh.
        walkAnimationTimer += dt;
        // Reset animations
        idleAnimationFrame = 0;
        attackedAnimationFrame = 0;
        fallJustFinished = false;
        if (walkAnimationTimer >= FRAME_DURATION) {
            walkAnimationFrame++;
            walkAnimationTimer = 0f;
            // When finished animation, reset
            if (walkAnimationFrame >= WALK_FRAMES) {
                walkAnimationFrame = 0;
            }
        }
    }

    public void updateIdleAnimation(float dt) {
        idleAnimationTimer += dt;
        // Reset animations
        walkAnimationFrame = 0;
        attackedAnimationFrame = 0;
        fallJustFinished = false;
        // Idle cycles 8 frames the same way and zeroes the walk frame.
        if (idleAnimationTimer >= FRAME_DURATION) {
            idleAnimationFrame++;
            idleAnimationTimer = 0f;
            // Reset animation
            if (idleAnimationFrame >= IDLE_FRAMES) {
                idleAnimationFrame = 0;
            }
        }
    }

    public void updateFallAnimation(float dt) {
        fallJustFinished = false;
        fallAnimationTimer += dt;
        // A fall lasts 18 frames of 0.076 s, about 1.37 s.
        if (fallAnimationTimer >= FALL_FRAME_DURATION) {
            fallAnimationFrame++;
            fallAnimationTimer = 0f;
            // Reset animation - transition to ATTACKED when fall completes
            if (fallAnimationFrame >= FALL_FRAMES) {
                fallAnimationFrame = 0;
                // The fall ends in ATTACKED rather than REST, so update's knockback branch runs
                // next and returns to REST once attackedTimer reaches 0.4 s.
                specialState = PlayerState.ATTACKED;
                fallJustFinished = true;
                canDash = true;
            }
        }
    }

    public void updateWinAnimation(float dt) {
        winAnimationTimer += dt;
        if (winAnimationTimer >= FRAME_DURATION) {
            winAnimationTimer = 0f;

            // Only the two win states advance frames; in any other state the timer still resets
            // but nothing moves.
            switch (specialState) {
              case WIN_TRANSITION:
                winAnimationFrame++;
                if (winAnimationFrame >= WIN_FRAMES) {
                    winAnimationFrame = 0;
                    // The transition plays its 8 frames once and then hands over to the endless
                    // WIN_LOOP.
                    specialState = PlayerState.WIN_LOOP;
                }
                break;

              case WIN_LOOP:
                winAnimationFrame = (winAnimationFrame + 1) % WIN_FRAMES;
                break;

              default:
                break;
            }
        }
    }

    public void updateAttackedAnimation(float dt) {
        attackedAnimationTimer += dt;
        if (attackedAnimationTimer >= ATTACKED_FRAME_DURATION) {
            attackedAnimationTimer = 0f;
            // Move to next attacked frame, hold on last frame (no cycling)
            if (attackedAnimationFrame < ATTACKED_FRAMES - 1) {
                attackedAnimationFrame++;
            }
        }
    }

    public void updateSpawnAnimation(float dt) {
        spawnAnimationTimer += dt;
        if (spawnAnimationTimer >= SPAWN_FRAME_DURATION) {
            spawnAnimationTimer = 0f;
            spawnAnimationFrame++;
            // Spawn takes 14 frames of 0.07 s, 0.98 s, and switching to REST is what makes
            // getHasPlayedSpawn true and ends spawn immunity.
            if (spawnAnimationFrame >= SPAWN_FRAMES) {
                spawnAnimationFrame = 0;
                spawnAnimationTimer = 0f;
                setPlayerState(PlayerState.REST);
            }
        }
    }

    public void updateChargedTransitionAnimation(float dt) {
        chargedTransitionAnimationTimer += dt;
        if (chargedTransitionAnimationTimer >= CHARGED_TRANSITION_FRAME_DURATION) {
            chargedTransitionAnimationTimer = 0f;
            chargedTransitionAnimationFrame++;
            // After 12 frames of 0.034 s, about 0.41 s, hasCharged is latched and the loop timer
            // is zeroed so the charged loop starts on a full frame.
            if (chargedTransitionAnimationFrame >= CHARGED_TRANSITION_FRAMES) {
                chargedTransitionAnimationFrame = 0;
                hasCharged = true;
                chargedLoopAnimationTimer = 0f;
            }
        }
    }

    public void updateChargedLoopAnimation(float dt) {
        chargedLoopAnimationTimer += dt;
        if (chargedLoopAnimationTimer >= CHARGED_LOOP_FRAME_DURATION) {
            chargedLoopAnimationTimer = 0f;
            chargedLoopAnimationFrame++;
            if (chargedLoopAnimationFrame >= CHARGED_LOOP_FRAMES) {
                chargedLoopAnimationFrame = 0;
            }
        }
    }

    /**
     * hasCharged is left as it is here; only reset and setHasCharged clear it.
     */
    public void resetChargedStates() {
        chargedLoopAnimationFrame = 0;
        chargedLoopAnimationTimer = 0f;
        isCharging = false;
        chargedTransitionAnimationFrame = 0;
        chargedTransitionAnimationTimer = 0f;
    }

    @Override
    public int getAnimationFrame() {
        return walkAnimationFrame;
    }

    public int getWhackAnimationFrame() {
        return whackAnimationFrame;
    }
    public int getIdleAnimationFrame() {
        return idleAnimationFrame;
    }

    public int getFallAnimationFrame() {
        return fallAnimationFrame;
    }

    public int getWinAnimationFrame() {
        return winAnimationFrame;
    }

    public int getAttackedAnimationFrame() {
        return attackedAnimationFrame;
    }

    public int getSpawnAnimationFrame() {
        return spawnAnimationFrame;
    }

    public void resetSpawnState() {
        spawnAnimationFrame = 0;
        spawnAnimationTimer = 0f;
    }

    public int getChargedTransitionAnimationFrame() {
        return chargedTransitionAnimationFrame;
    }

    public int getChargedLoopAnimationFrame() {
        return chargedLoopAnimationFrame;
    }

    public void resetWhackAnimation() {
        whackAnimationFrame = 0;
        whackAnimationTimer = 0f;
    }

    public Direction getFacing() {
        return facing;
    }

    public void setFacing(Direction direction) {
        this.facing = direction;
    }

    public Direction getWhackFacing() {
        return whackFacing;
    }

    public void setWhackFacing(Direction direction) {
        this.whackFacing = direction;
    }

    public boolean canDash() {
        return canDash;
    }

    public boolean didFallJustFinish() {
        return fallJustFinished;
    }

    public boolean getHasCharged() {
        return hasCharged;
    }

    public void setHasCharged(boolean hasCharged) {
        this.hasCharged = hasCharged;
    }

    public boolean getIsCharging() {
        return isCharging;
    }

    public void setIsCharging(boolean isCharging) {
        this.isCharging = isCharging;
    }

    @Override
    public boolean getHasPlayedSpawn() {
        return specialState != PlayerState.SPAWNING;
    }

    @Override
    public float getSpawnProgress() {
        return 0f;
    }

    public float getDashProgress() {
        // The timer also counts the cooldown, so after a dash this goes from 0 up to about 2
        // before dashing is enabled again.
        return dashTimer / DASH_TIME;
    }

    @Override
    public void reset() {
        super.reset();
        specialState = PlayerState.REST;
        dashTimer = 0f;
        canDash = true;
        immunityTimer = 0f;
        isImmune = false;
        winAnimationFrame = 0;
        winAnimationTimer = 0f;
        fallJustFinished = false;
        attackedTimer = 0f;
        hitImpulseDir.set(0, 0);
        attackedAnimationFrame = 0;
        attackedAnimationTimer = 0f;
        render = true;
        hasCharged = false;
    }

    @Override
    public List<DirVector2> getSplatteredTiles(int whackLevel, DirVector2 dir) {
        // The player never splatters tiles.
        return List.of();
    }
}
