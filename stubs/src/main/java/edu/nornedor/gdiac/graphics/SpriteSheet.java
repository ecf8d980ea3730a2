/*
 * Stand-in for the maker's edu.nornedor.gdiac library, which is not served: a small working
 * replacement with only the members that Monsterpiece calls.
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A texture cut into rows x cols equal frames; the region shows one frame, counted row-major.
 */
public class SpriteSheet extends TextureRegion {
    private final int rows;
    private final int cols;
    private int frame;

    public SpriteSheet(Texture texture, int rows, int cols) {
        super(texture);
        this.rows = rows;
        this.cols = cols;
        setFrame(0);
    }

    public void setFrame(int frame) {
        if (frame < 0 || frame >= rows * cols) {
            throw new IndexOutOfBoundsException("Frame " + frame + " of " + rows * cols);
        }
        this.frame = frame;
        int width = getTexture().getWidth() / cols;
        int height = getTexture().getHeight() / rows;
        setRegion((frame % cols) * width, (frame / cols) * height, width, height);
    }

    /** A new sheet over the same texture, showing the same frame. */
    public SpriteSheet copy() {
        SpriteSheet copy = new SpriteSheet(getTexture(), rows, cols);
        copy.setFrame(frame);
        return copy;
    }
}
