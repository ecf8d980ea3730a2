/*
 * Stand-in for the maker's edu.nornedor.gdiac library, which is not served: a small working
 * replacement with only the members that Monsterpiece calls, built on libGDX's own SpriteBatch.
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;

import edu.nornedor.gdiac.graphics.shaders.SpriteShader;

/**
 * A libGDX batch whose default shader is the GLSL 330 core sprite shader, with affine draws and
 * blend modes.
 */
public class SpriteBatch extends com.badlogic.gdx.graphics.g2d.SpriteBatch {

    /** How a sprite is blended with what is already drawn. */
    public enum BlendMode {
        ADDITIVE,
        ALPHA_BLEND
    }

    public SpriteBatch() {
        super(1000, SpriteShader.createShader());
    }

    public void setBlendMode(BlendMode mode) {
        if (mode == BlendMode.ADDITIVE) {
            setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        } else {
            setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public void setShader(Shader shader) {
        super.setShader(shader);
    }

    /**
     * The sprites drawn so far are flushed first, so that uniforms set on the returned shader
     * reach only the sprites drawn after them.
     */
    @Override
    public Shader getShader() {
        if (isDrawing()) {
            flush();
        }
        return (Shader) super.getShader();
    }

    /** Draws the region at its own size, placed by the transform. */
    public void draw(TextureRegion region, Affine2 transform) {
        draw(region, region.getRegionWidth(), region.getRegionHeight(), transform);
    }

    /** Draws the texture at its own size, placed by the transform. */
    public void draw(Texture texture, Affine2 transform) {
        draw(new TextureRegion(texture), transform);
    }

    /**
     * Sets the transform that moves the origin (ox, oy) of a sprite to (x, y), after scaling it by
     * (sx, sy) and rotating it by angle degrees about that origin.
     */
    public static void computeTransform(Affine2 transform, float ox, float oy, float x, float y,
                                        float angle, float sx, float sy) {
        transform.setToTranslation(x, y).rotate(angle).scale(sx, sy).translate(-ox, -oy);
    }
}
