/*
 * Stand-in for the maker's edu.nornedor.gdiac library, which is not served: a small working
 * replacement with only the members that Monsterpiece calls.
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A compiled shader program that a {@link SpriteBatch} can draw with. Compile errors are thrown,
 * not left in a log.
 */
public class Shader extends ShaderProgram {

    public Shader(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
        if (!isCompiled()) {
            throw new IllegalArgumentException("Shader does not compile: " + getLog());
        }
    }
}
