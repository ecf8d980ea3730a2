/*
 * Grid positions stored as x = row and y = column, with rows growing downward, bridged to
 * DirVector2 by swapping axes; moveInDir, set and add change the receiver in place.
 */
package edu.nornedor.cs3152.monsterpiece;

import com.badlogic.gdx.math.Vector2;

public class PosVector2 extends Vector2 {

    public PosVector2(float x, float y){
        super(x, y);
    }

    public PosVector2(Vector2 v){ super(v); }

    public PosVector2() {
        this.x = 0;
        this.y = 0;
    }

    /**
     * Example: from (2, 3) to (1, 3), dRow is -1 and dCol 0, giving (0, 1), which equals UP.
     */
    public DirVector2 dirToPosVector(PosVector2 v2) {
        float dRow = v2.x - this.x;
        float dCol = v2.y - this.y;
        return new DirVector2(dCol, -dRow);
    }

    public PosVector2 moveInDir(DirVector2 dir) {
        this.y += dir.x;
        this.x -= dir.y;
        return this;
    }

    public PosVector2 cpy() {
        return new PosVector2(this.x, this.y);
    }

    public PosVector2 set(Vector2 v) {
        this.x = v.x;
        this.y = v.y;
        return this;
    }

    public PosVector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public PosVector2 add(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public static final PosVector2 ORIGIN = new PosVector2(0.0f, 0.0f);
}
