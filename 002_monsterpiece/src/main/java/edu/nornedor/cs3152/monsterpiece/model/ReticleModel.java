/*
 * Models a reticle enemy that steers straight at the player until it is at least 1 s old and
 * within 10 units, then turns PASSIVE and stops. move sets its velocity from the current state.
 * updateStates decides the switch, and the applyVelocity overrides skip movement while passive. No
 * transition out of PASSIVE appears here.
 */
package edu.nornedor.cs3152.monsterpiece.model;

import com.badlogic.gdx.Gdx;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.controller.BoardController;

import java.util.List;

/**
 * Represents a reticle that aims at the player. Moves aggressively
 * towards the player until it gets a certain distance away.
 */
public class ReticleModel extends EntityModel {

    /**
     * Age in seconds, measured from the libGDX frame delta rather than a passed-in dt.
     */
    private float timeSinceSpawn = 0f;

    public ReticleModel(PosVector2 pos) {
        // Instantiates reticle EntityModel with speed of 4
        super(pos, 4, 30);
        this.state = EntityState.AGGRESSIVE;
    }

    @Override
    public void updateAnimation(float delta) {
    }

    @Override
    public int getAnimationFrame() {
        return 0;
    }

    @Override
    public List<DirVector2> getSplatteredTiles(int whackLevel, DirVector2 dir) {
        return List.of();
    }

    @Override
    public float getSpawnProgress() {
        return 0f;
    }

    private float getDistanceToPlayer(PosVector2 playerLoc) {
        return worldPos.dirToPosVector(playerLoc).len();
    }

    @Override
    public void updateStates(PosVector2 playerLoc) {
        // The age keeps growing after the switch to PASSIVE, since this runs for every state.
        timeSinceSpawn += Gdx.graphics.getDeltaTime();
        // Only AGGRESSIVE has a transition, so every other state is left unchanged.
        switch (state) {
            case AGGRESSIVE -> {
                // The 1 s grace period keeps a reticle that spawns near the player moving briefly;
                // a player at offset (6, 8), distance 10, triggers the switch only after it.
                if (timeSinceSpawn >= 1.0f) {
                    if (getDistanceToPlayer(playerLoc) <= 10) {
                        state = EntityState.PASSIVE;
                        this.setVelocityVector(DirVector2.NO_DIR);
                    }
                }
            }
        }
    }

    @Override
    public void move(BoardController board, PosVector2 playerLoc, int tileSize) {
        switch (state) {
            // Used to approach the player
            case AGGRESSIVE -> {
                DirVector2 dir = worldPos.dirToPosVector(playerLoc);
                if (dir.len() > 0) {
                    dir.nor();
                    // The normalised direction is scaled to speed 3; for an offset of (6, 8) this
                    // gives (1.8, 2.4).
                    this.setVelocityVector(dir.scl(3f));
                }
                else {
                    // Reticle is at same position as player
                    this.setVelocityVector(DirVector2.NO_DIR);
                }
            }
            // Any state other than AGGRESSIVE keeps the reticle still.
            default -> {
                this.setVelocityVector(DirVector2.NO_DIR);
            }
        }
    }

    @Override
    public void applyVelocity() {
        // Both applyVelocity overloads return early while PASSIVE, so no movement is applied while
        // passive.
        if (state == EntityState.PASSIVE) {
            return;
        }
        super.applyVelocity();
    }

    // Applies velocity with speedup scaling factor
    @Override
    public void applyVelocity(int speedup) {
        if (state == EntityState.PASSIVE) {
            return;
        }
        super.applyVelocity(speedup);
    }

    public int getSpawnAnimationFrame() {
        return 0;
    }
}
