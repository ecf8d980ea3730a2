/*
 * Stand-in for the maker's edu.nornedor.gdiac library, which is not served: a small working
 * replacement with only the members that Monsterpiece calls.
 */
package edu.nornedor.gdiac.graphics.shaders;

import edu.nornedor.gdiac.graphics.Shader;

/**
 * The default sprite shader in GLSL 330 core. Its vertex stage hands outTexCoord and outColor to
 * the fragment stage.
 */
public class SpriteShader {

    private static final String VERTEX =
            "#version 330 core\n" +
            "in vec4 a_position;\n" +
            "in vec4 a_color;\n" +
            "in vec2 a_texCoord0;\n" +
            "uniform mat4 u_projTrans;\n" +
            "out vec4 outColor;\n" +
            "out vec2 outTexCoord;\n" +
            "void main() {\n" +
            "    outColor = a_color;\n" +
            "    outColor.a = outColor.a * (255.0 / 254.0);\n" +
            "    outTexCoord = a_texCoord0;\n" +
            "    gl_Position = u_projTrans * a_position;\n" +
            "}\n";

    private static final String FRAGMENT =
            "#version 330 core\n" +
            "in vec4 outColor;\n" +
            "in vec2 outTexCoord;\n" +
            "uniform sampler2D u_texture;\n" +
            "out vec4 fragColor;\n" +
            "void main() {\n" +
            "    fragColor = outColor * texture(u_texture, outTexCoord);\n" +
            "}\n";

    public static Shader createShader() {
        return new Shader(VERTEX, FRAGMENT);
    }
}
