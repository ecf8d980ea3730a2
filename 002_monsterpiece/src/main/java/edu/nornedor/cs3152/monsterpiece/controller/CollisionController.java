/*
 * Moves the player and enemies once per game-loop step, then corrects their positions in a fixed
 * sequence. First it clamps them to the playable rectangle, then pushes them out of wall tiles,
 * then pushes enemies away from a non-dashing player, and last separates overlapping enemies from
 * each other. Tile and entity sizes come from a JSON constants object and live in static fields,
 * while board margins and screen size are copied from a BoardController by initBoardBounds, which
 * has to run before update. Positions use y as the left/right axis and x as the up/down axis.
 * Stamps not in the INACTIVE state skip wall correction and both push steps, though they are still
 * clamped to bounds.
 */
package edu.nornedor.cs3152.monsterpiece.controller;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.model.EntityModel;
import edu.nornedor.cs3152.monsterpiece.model.PlayerModel;
import edu.nornedor.cs3152.monsterpiece.model.StampModel;

import java.util.ArrayList;

public class CollisionController {
    /**
     * Static, so every CollisionController shares these sizes, and each new instance overwrites
     * them in its constructor.
     */
    private static int TILE_SIZE;   // World tile size
    private static int ENTITY_SIZE;   // Entity size used for collision
    private static int HALF_TILE;    // Half tile (used in collision math)

    // These are the bounds for both player and entity
    private int topSpace;
    private int bottomSpace;
    private int leftSpace;
    private int rightSpace;
    /**
     * Together with the four margins these define the playable area: the width minus the left and
     * right margins bounds y, and the height minus the top and bottom margins bounds x. All of
     * them stay 0 until initBoardBounds runs.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Constructor for CollisionController
     */
    public CollisionController(JsonValue constants) {
        // Reads the tile size from the constants. HALF_TILE uses integer division, so a tile size
        // of 33 gives 16.
        TILE_SIZE = constants.getInt("tile size");
        ENTITY_SIZE = TILE_SIZE;
        HALF_TILE = TILE_SIZE / 2;
    }
    /**
     * Must be called before update, because enforceBounds measures the playable area from these
     * copies.
     */
    public void initBoardBounds(BoardController board) {
        topSpace = board.getTopSpace();
        bottomSpace = board.getBottomSpace();
        leftSpace = board.getLeftSpace();
        rightSpace = board.getRightSpace();
        screenWidth = board.getScreenWidth();
        screenHeight = board.getScreenHeight();
    }

    /**
     * Moves the player and enemies and resolves their collisions each iteration of the game loop
     */
    public void update(PlayerModel player, ArrayList<EntityModel> enemies, BoardController board) {

        // The dashing player passes 2 to applyVelocity and whacked enemies pass 9; every other
        // entity uses the no-argument form.
        if (player.getPlayerState() == PlayerModel.PlayerState.DASHING) {
            player.applyVelocity(2);
        } else {
            player.applyVelocity();
        }
        //each enemy applies base velocity
        for (EntityModel sprite : enemies) {
            if (sprite.getEntityState() == EntityModel.EntityState.WHACKED) {
                sprite.applyVelocity(9);
            } else {
                sprite.applyVelocity();
            }
        }
        //order of occurence matters
        enforceBounds(player, enemies);
        // Runs after the bounds clamp, so wall probes start from clamped positions. Positions
        // changed by the two push steps that follow are not re-clamped or re-checked against walls
        // until the next update.
        enforceWalls(player, enemies, board);
        spritePlayerCollision(enemies, player);
        spriteCollision(enemies);

    }

    /**
     * Checks whether the player or enemies collide with walls from the board.
     * @param player The player
     * @param enemies The enemies
     * @param board The boardcontroller with access to the current board model
     */
    private void enforceWalls(EntityModel player, ArrayList<EntityModel> enemies, BoardController board) {

        // Both axes are probed from the position at method entry, half a tile out from the centre
        // on each side, so a left/right correction does not change the up/down probe. Within an
        // axis the first branch wins: right is tested before left and down before up.
        PosVector2 playerPos = player.getWorldPos();
        float x = playerPos.x;
        float y = playerPos.y;

        // Check RIGHT side collision
        if (board.getTile(board.screenPosToBoardPos(
                playerPos.cpy().moveInDir(DirVector2.RIGHT.cpy().scl(HALF_TILE)))).isWall()) {

            PosVector2 wallBoardPos = board.screenPosToBoardPos(
                    playerPos.cpy().moveInDir(DirVector2.RIGHT.cpy().scl(HALF_TILE)));

            PosVector2 wallScreenPos = board.boardPosToScreenPos(wallBoardPos);
            // On a right hit, y is placed half a tile before the wall tile's converted screen y.
            // With tile size 32 and that value at 64, y becomes 48; a left hit instead gives 64 +
            // 32 + 16 = 112, half a tile past the far side of the 64–96 span.
            y = wallScreenPos.y - HALF_TILE;
        } else if (board.getTile(board.screenPosToBoardPos(
                playerPos.cpy().moveInDir(DirVector2.LEFT.cpy().scl(HALF_TILE)))).isWall()) {
            //check left
            PosVector2 wallBoardPos = board.screenPosToBoardPos(
                    playerPos.cpy().moveInDir(DirVector2.LEFT.cpy().scl(HALF_TILE)));

            PosVector2 wallScreenPos = board.boardPosToScreenPos(wallBoardPos);
            y = wallScreenPos.y + TILE_SIZE + HALF_TILE;
        }

        // Check DOWN side collision
        if (board.getTile(board.screenPosToBoardPos(
                playerPos.cpy().moveInDir(DirVector2.DOWN.cpy().scl(HALF_TILE)))).isWall()) {

            PosVector2 wallBoardPos = board.screenPosToBoardPos(
                    playerPos.cpy().moveInDir(DirVector2.DOWN.cpy().scl(HALF_TILE)));

            PosVector2 wallScreenPos = board.boardPosToScreenPos(wallBoardPos);
            // Up/down hits change x the same way: a down hit places x half a tile before the
            // wall's screen x, and an up hit places it one and a half tiles past it.
            x = wallScreenPos.x - HALF_TILE;
        } else if(board.getTile(board.screenPosToBoardPos(
                playerPos.cpy().moveInDir(DirVector2.UP.cpy().scl(HALF_TILE)))).isWall()){
            //check up
            PosVector2 wallBoardPos = board.screenPosToBoardPos(
                    playerPos.cpy().moveInDir(DirVector2.UP.cpy().scl(HALF_TILE)));

            PosVector2 wallScreenPos = board.boardPosToScreenPos(wallBoardPos);
            x = wallScreenPos.x + TILE_SIZE + HALF_TILE;
        }

        // The player gets a new position object even when no wall was hit, and its velocity is
        // left as it was.
        player.setWorldPos(new PosVector2(x, y));

        // Then process each enemy the same way
        for (EntityModel spr : enemies) {

            // Stamps in any special state other than INACTIVE keep their position and velocity
            // untouched by walls.
            if (spr instanceof StampModel) {
                StampModel stamp = (StampModel) spr;
                if (stamp.getSpecialState() != StampModel.StampState.INACTIVE) {
                    continue;
                }
            }

            PosVector2 spritePos = spr.getWorldPos();
            x = spritePos.x;
            y = spritePos.y;
            // Velocity is read so a whacked sprite's components can be cut below. boardX and
            // boardY remember which wall tile was hit by the left/right and up/down probes.
            float vx = spr.getVelocity().x;
            float vy = spr.getVelocity().y;
            boolean wallX = false;
            boolean wallY = false;
            PosVector2 boardX = null;
            PosVector2 boardY = null;

            // Right collision
            if (board.getTile(board.screenPosToBoardPos(
                    spritePos.cpy().moveInDir(DirVector2.RIGHT.cpy().scl(HALF_TILE)))).isWall()) {
                PosVector2 wallBoardPos = board.screenPosToBoardPos(
                        spritePos.cpy().moveInDir(DirVector2.RIGHT.cpy().scl(HALF_TILE)));
                PosVector2 wallScreenPos = board.boardPosToScreenPos(wallBoardPos);
                y = wallScreenPos.y - HALF_TILE;
                boardX = board.screenPosToBoardPos(spritePos.cpy().moveInDir(DirVector2.RIGHT.cpy().scl(HALF_TILE)));
                wallX = true;
            } else if (board.getTile(board.screenPosToBoardPos(
                    spritePos.cpy().moveInDir(DirVector2.LEFT.cpy().scl(HALF_TILE)))).isWall()) {
                // Left collision
                PosVector2 wallBoardPos = board.screenPosToBoardPos(
                        spritePos.cpy().moveInDir(DirVector2.LEFT.cpy().scl(HALF_TILE)));
                PosVector2 wallScreenPos = board.boardPosToScreenPos(wallBoardPos);
                y = wallScreenPos.y + TILE_SIZE + HALF_TILE;
                boardX = board.screenPosToBoardPos(spritePos.cpy().moveInDir(DirVector2.LEFT.cpy().scl(HALF_TILE)));
                wallX = true;
            }


            // Down collision
            if (board.getTile(board.screenPosToBoardPos(
                    spritePos.cpy().moveInDir(DirVector2.DOWN.cpy().scl(HALF_TILE)))).isWall()) {
                PosVector2 wallBoardPos = board.screenPosToBoardPos(
                        spritePos.cpy().moveInDir(DirVector2.DOWN.cpy().scl(HALF_TILE)));
                PosVector2 wallScreenPos = board.boardPosToScreenPos(wallBoardPos);
                x = wallScreenPos.x - HALF_TILE;
                boardY = board.screenPosToBoardPos(spritePos.cpy().moveInDir(DirVector2.DOWN.cpy().scl(HALF_TILE)));
                wallY = true;
            }
            // Up collision
            else if (board.getTile(board.screenPosToBoardPos(
                    spritePos.cpy().moveInDir(DirVector2.UP.cpy().scl(HALF_TILE)))).isWall()) {
                PosVector2 wallBoardPos = board.screenPosToBoardPos(
                        spritePos.cpy().moveInDir(DirVector2.UP.cpy().scl(HALF_TILE)));
                PosVector2 wallScreenPos = board.boardPosToScreenPos(wallBoardPos);
                x = wallScreenPos.x + TILE_SIZE + HALF_TILE;
                boardY = board.screenPosToBoardPos(spritePos.cpy().moveInDir(DirVector2.UP.cpy().scl(HALF_TILE)));
                wallY = true;
            }
            // Only whacked sprites have their velocity rewritten. If |vx| > |vy| and a left/right
            // wall was hit, vx is zeroed when the wall tile's screen x is within half a tile of
            // the sprite's x (tile 32, wall x 64, sprite x 70: the difference is 6, which is below
            // 16). Otherwise an up/down hit zeroes vy under the same test on y. When the first
            // condition holds but its distance test fails, vy is not checked.
            if (spr.getEntityState() == EntityModel.EntityState.WHACKED) {
                if(Math.abs(vx) > Math.abs(vy) && wallX) {
                    if(Math.abs(board.boardPosToScreenPos(boardX).x - spritePos.x) < TILE_SIZE / 2f) {
                        vx = 0;
                    }
                } else if (wallY){
                    if(Math.abs(board.boardPosToScreenPos(boardY).y - spritePos.y) < TILE_SIZE / 2f) {
                        vy = 0;
                    }
                }
                DirVector2 velocity = new DirVector2(vx, vy);
                spr.setVelocityVector(velocity);
            }

            // Writes the corrected position for every sprite that was not skipped, whacked or not.
            spr.setWorldPos(new PosVector2(x, y));
        }
    }



    /**
     * Ensures that each enemy/entity stays within the set bounds of the board
     * does so by changing the position of the entity
     * @param player The player
     * @param enemies The array of enemies the player needs to interact with
     */
    private void enforceBounds(EntityModel player, ArrayList<EntityModel> enemies) {

        // The playable rectangle starts at 0 on both axes. Left/right probes compare y against
        // screenWidth - leftSpace - rightSpace, and up/down probes compare x against screenHeight
        // - topSpace - bottomSpace.
        PosVector2 playerPos = player.getWorldPos();
        float x = playerPos.x;
        float y = playerPos.y;

        // left collision
        if (playerPos.cpy().moveInDir(DirVector2.LEFT.cpy().scl(HALF_TILE)).y < 0) {
            y = HALF_TILE;
        }
        //right collision
        else if (playerPos.cpy().moveInDir(DirVector2.RIGHT.cpy().scl(HALF_TILE)).y > (screenWidth - leftSpace - rightSpace)) {
            // With screenWidth 800 and margins of 100 each, the limit is 600, so a centre whose
            // right probe passes 600 is set to y = 600 - 16 = 584 for tile size 32; the left side
            // clamps y to 16.
            y = (screenWidth - leftSpace - rightSpace) - HALF_TILE;
        }

        // top collision
        if (playerPos.cpy().moveInDir(DirVector2.UP.cpy().scl(HALF_TILE)).x < 0) {
            x = HALF_TILE;
        }
        // bottom collision
        else if (playerPos.cpy().moveInDir(DirVector2.DOWN.cpy().scl(HALF_TILE)).x > (screenHeight - topSpace - bottomSpace)) {
            x = (screenHeight - topSpace - bottomSpace) - HALF_TILE;
        }

        player.setWorldPos(new PosVector2(x, y));

        // Unlike the other steps, every enemy is clamped here, stamps in any state included, and
        // velocities are not changed.
        for (EntityModel spr : enemies) {

            PosVector2 spritePos = spr.getWorldPos();
            float sx = spritePos.x;
            float sy = spritePos.y;


            // left collision
            if (spritePos.cpy().moveInDir(DirVector2.LEFT.cpy().scl(HALF_TILE)).y < 0) {
                sy = HALF_TILE;
            }
            //right collision
            else if (spritePos.cpy().moveInDir(DirVector2.RIGHT.cpy().scl(HALF_TILE)).y > (screenWidth - leftSpace - rightSpace)) {
                sy = (screenWidth - leftSpace - rightSpace) - HALF_TILE;
            }

            // top collision
            if (spritePos.cpy().moveInDir(DirVector2.UP.cpy().scl(HALF_TILE)).x < 0) {
                sx = HALF_TILE;
            }
            // bottom collision
            else if (spritePos.cpy().moveInDir(DirVector2.DOWN.cpy().scl(HALF_TILE)).x > (screenHeight - topSpace - bottomSpace)) {
                sx = (screenHeight - topSpace - bottomSpace) - HALF_TILE;
            }

            spr.setWorldPos(new PosVector2(sx, sy));

        }


    }


    /**
     * Pushes enemies away from the player when they overlap; while dashing, the player passes through them
     * @param enemies The array list of enemies
     * @param player The player
     */
    private void spritePlayerCollision(ArrayList<EntityModel> enemies, EntityModel player) {

        // Only a PlayerModel that is not dashing pushes enemies; while it is dashing, overlaps are
        // left as they are. The player itself is never moved here.
        if (player instanceof PlayerModel) {
            PlayerModel theplayer = (PlayerModel) player;

            if (theplayer.getPlayerState() != PlayerModel.PlayerState.DASHING) {
                for (EntityModel enemy : enemies) {

                    if (enemy instanceof StampModel) {
                        StampModel stamp = (StampModel) enemy;
                        if (stamp.getSpecialState() != StampModel.StampState.INACTIVE) {
                            continue;
                        }
                    }
                    float dx = enemy.getWorldPos().x - theplayer.getWorldPos().x;
                    float dy = enemy.getWorldPos().y - theplayer.getWorldPos().y;
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);

                    // A fixed number of world units, not derived from the tile size.
                    float minDistance = 25f; // the minimum distance is the collision boundary for enemy bounce back


                    // The distance > 0 test avoids dividing by zero, so an enemy exactly on the
                    // player's centre is not pushed.
                    if (distance < minDistance && distance > 0) {
                        float overlap = minDistance - distance;
                        // The push moves the enemy straight away from the player until the gap is
                        // exactly minDistance. For example, dx 12 and dy 16 give a distance of 20,
                        // an overlap of 5 and a push of (3, 4), leaving the enemy 25 away.
                        float pushX = dx / distance * overlap;
                        float pushY = dy / distance * overlap;

                        //prevents stamp from moving
                        if (enemy instanceof StampModel) {
                            StampModel stamp = (StampModel) enemy;
                            if (stamp.getSpecialState() == StampModel.StampState.STUN) {
                                pushX = 0;
                                pushY = 0;
                            }
                        }
                        float newX = enemy.getWorldPos().x + pushX;
                        float newY = enemy.getWorldPos().y + pushY;

                        enemy.setWorldPos(new PosVector2(newX, newY));
                    }
                }
            }
        }
    }

    /**
     * Simple implementation of bounding box for enemies that bounce off each other when colliding
     * @param enemies The array of enemies
     */
    private void spriteCollision(ArrayList<EntityModel> enemies) {

        // Every ordered pair is visited, so an overlapping pair can be resolved twice per update,
        // once from each side. Whacked enemies and stamps not in INACTIVE neither push nor get
        // pushed.
        for (EntityModel spr1 : enemies) {
            if(spr1 instanceof StampModel) {
                StampModel stamp = (StampModel) spr1;
                if(stamp.getSpecialState() != StampModel.StampState.INACTIVE) {
                    continue;
                }
            }

            Vector2 sprite1Pos = spr1.getWorldPos();

            for (EntityModel spr : enemies) {
                if(spr instanceof StampModel) {
                    StampModel stamp = (StampModel) spr;
                    if(stamp.getSpecialState() != StampModel.StampState.INACTIVE) {
                        continue;
                    }
                }
                //ignore self
                if (spr1 == spr) {
                    continue;
                }

                //skip if whacked
                if(spr.getEntityState() == EntityModel.EntityState.WHACKED || spr1.getEntityState() == EntityModel.EntityState.WHACKED) {
                    continue;
                }


                Vector2 spritePos = spr.getWorldPos();

                float dx = sprite1Pos.x - spritePos.x; // difference in x position
                float dy = sprite1Pos.y - spritePos.y; // difference in y position

                //collision checker
                if (Math.abs(dx) < ENTITY_SIZE && Math.abs(dy) < ENTITY_SIZE) {
                    //resolve collision
                    if (Math.abs(dx) > Math.abs(dy)) {
                        // horizontal collision
                        float overlap = (ENTITY_SIZE - Math.abs(dx)) / 2f;



                        // Boxes of side ENTITY_SIZE overlap when both |dx| and |dy| are below it.
                        // The pair is separated along the axis with the larger gap, each moving
                        // half the remaining overlap. With ENTITY_SIZE 32, dx 20 and dy 5, each
                        // moves 6 along x, leaving dx at 32.
                        spr1.setWorldPos(new PosVector2(sprite1Pos.x + (dx > 0 ? overlap : -overlap), sprite1Pos.y));
                        spr.setWorldPos(new PosVector2(spritePos.x + (dx > 0 ? -overlap : overlap), spritePos.y));


                    } else {
                        // vertical collision
                        float overlap = (ENTITY_SIZE - Math.abs(dy)) / 2f;




                        // Ties, where |dx| equals |dy|, land here. For two sprites on the same
                        // spot dy is 0, so spr1 moves by -16 in y and spr by +16 for size 32, and
                        // they still separate.
                        spr1.setWorldPos(new PosVector2(sprite1Pos.x, sprite1Pos.y + (dy > 0 ? overlap : -overlap)));
                        spr.setWorldPos(new PosVector2(spritePos.x, spritePos.y + (dy > 0 ? -overlap : overlap)));
                    }
                }
            }
        }
    }






}
