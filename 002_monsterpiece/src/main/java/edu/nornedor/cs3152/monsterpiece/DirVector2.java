/*
 * Direction vectors on the libGDX Vector2, with x as the horizontal step and y as the vertical
 * one. The overridden scl, set and nor change the receiver in place and return it typed as
 * DirVector2, so chains keep the subtype. The static constants are shared instances, so cpy()
 * gives an independent one before any change.
 */
package edu.nornedor.cs3152.monsterpiece;

import com.badlogic.gdx.math.Vector2;

public class DirVector2 extends Vector2 {

    public DirVector2(float x, float y) {
        super(x, y);
    }

    public DirVector2(Vector2 v){ super(v); }

    public DirVector2() {
        this.x = 0;
        this.y = 0;
    }

    public DirVector2 scl(float scalar) {
        this.x *= scalar;
        this.y *= scalar;
        return this;
    }

    public DirVector2 cpy() {
        return new DirVector2(this.x, this.y);
    }

    public DirVector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public DirVector2 set(Vector2 v) {
        this.x = v.x;
        this.y = v.y;
        return this;
    }

    /**
     * Divides by the current length: UPPER_LEFT.cpy().nor() gives about (-0.707, 0.707), while a
     * zero vector such as NO_DIR gives NaN in both parts.
     */
    public DirVector2 nor() {
        final float len = this.len();
        this.x /= len;
        this.y /= len;
        return this;
    }

    public static final DirVector2 NO_DIR = new DirVector2(0.0f, 0.0f);
    public static final DirVector2 LEFT = new DirVector2(-1.0f, 0.0f);
    public static final DirVector2 RIGHT = new DirVector2(1.0f, 0.0f);
    public static final DirVector2 UP = new DirVector2(0.0f, 1.0f);
    public static final DirVector2 DOWN = new DirVector2(0.0f, -1.0f);
    public static final DirVector2 UPPER_LEFT = new DirVector2(-1.0f,  1.0f);
    public static final DirVector2 UPPER_RIGHT = new DirVector2(1.0f,  1.0f);
    public static final DirVector2 BOTTOM_LEFT = new DirVector2(-1.0f, -1.0f);
    public static final DirVector2 BOTTOM_RIGHT = new DirVector2(1.0f, -1.0f);

    /**
     * The eight unit-step neighbours, axis directions first, then diagonals; NO_DIR is left out.
     */
    public static final DirVector2[] DIRECTIONS = {
            DirVector2.LEFT,
            DirVector2.RIGHT,
            DirVector2.UP,
            DirVector2.DOWN,
            DirVector2.UPPER_LEFT,
            DirVector2.UPPER_RIGHT,
            DirVector2.BOTTOM_LEFT,
            DirVector2.BOTTOM_RIGHT
    };

}
