/*
 * Builds a set of global shader programs and one offscreen frame buffer and keeps them in public
 * static fields, so any rendering code can bind them without passing them around. init must run
 * before any field is read, because every field is null until then, and it needs a live GL context
 * to compile shaders and allocate the buffer. Each custom shader pairs the default sprite vertex
 * source with its own GLSL 330 fragment program, driven by uniforms such as u_progress, u_color
 * and u_alpha. dispose releases everything init created.
 */
package edu.nornedor.cs3152.monsterpiece.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import edu.nornedor.gdiac.graphics.Shader;
import edu.nornedor.gdiac.graphics.shaders.SpriteShader;

/**
 * Stores shaders that can be used in various parts of the code
 */

public class ShaderLibrary {

    /**
     * Paints every pixel in flat u_color and keeps only the texture's shape through its alpha,
     * scaled by u_alpha. For example, a texel alpha of 0.8 with u_alpha 0.5 gives 0.4, and u_alpha
     * 0 makes the sprite vanish.
     */
    public static Shader FLAT_COLOR_FADE_OUT;
    /**
     * Runs in two phases split at u_flatProgressPoint. Before that point, a flat u_color
     * silhouette fades in from zero alpha. After it, the colour blends from u_color toward the
     * texture's own colour. With a point of 0.4, progress 0.2 gives half the texel alpha, and
     * progress 0.7 gives a blend weight of (0.7-0.4)/0.6 = 0.5.
     */
    public static Shader FADE_ALPHA_TO_COLOR;
    /**
     * Blends from flat u_color at progress 0 to the untouched texture colour at progress 1, and
     * keeps the texture's alpha throughout.
     */
    public static Shader FADE_COLOR_TO_BASE;
    /**
     * Splits the image at its vertical middle and slides each half away from the centre by
     * progress times half the height, leaving the gap black. At progress 0.4, the row at y 0.2
     * samples y 0.4, while the row at y 0.35 would sample 0.55, crosses the middle, and turns
     * black.
     */
    public static Shader SCREEN_TEAR_TRANSITION;
    /**
     * Cuts the image into ten horizontal bands that slide sideways in alternating directions.
     * Bands near the middle start first: at y 0.55 the start time is floor(|5.5-5|)/10 = 0, and at
     * y 0.95 it is floor(4.5)/10 = 0.4. A band leaves the screen once its shift of (progress -
     * start) times 2 passes 1, so by progress 0.9 every band has gone and only black remains.
     */
    public static Shader SCREEN_STATIC_TRANSITION;
    /**
     * A plain sprite shader, compiled separately from the one read only for its source.
     */
    public static Shader DEFAULT;
    /**
     * RGBA8888 colour buffer without depth, sized to the window at the moment init runs.
     */
    public static FrameBuffer SCREEN_TRANSITION_BUFFER;

    /** set up the shaders */
    public static void init() {
        // Every fragment shader below reuses the default sprite vertex shader, so its inputs must
        // keep the names that shader outputs, such as outTexCoord.
        // The sprite shader is compiled only for its source and released at once.
        Shader sprite = SpriteShader.createShader();
        String defaultVertexShader = sprite.getVertexShaderSource();
        sprite.dispose();

        FLAT_COLOR_FADE_OUT = new Shader(
                defaultVertexShader,

                "#version 330 core\n\n" +

                        "in vec2 outTexCoord;\n" +
                        "in vec4 outColor;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "uniform float u_alpha;\n" +
                        "uniform vec3 u_color;\n\n" +
                        "out vec4 fragColor;\n\n" +

                        "void main() {\n" +
                        "    float texAlpha = texture(u_texture, outTexCoord).a;\n" +
                        "    fragColor = vec4(u_color, texAlpha * u_alpha);\n" +
                        "}\n");

        FADE_ALPHA_TO_COLOR = new Shader(
                defaultVertexShader,

                "#version 330 core\n\n" +

                        "in vec2 outTexCoord;\n" +
                        "in vec4 outColor;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "uniform float u_flatProgressPoint;\n" +
                        "uniform float u_progress;\n" +
                        "uniform vec3 u_color;\n\n" +

                        "float texAlpha;\n" +
                        "vec3 texColor;\n" +
                        "vec4 baseTex = texture(u_texture, outTexCoord);\n\n" +

                        "out vec4 fragColor;\n\n" +

                        "void main() {\n\n" +

                        "    if (u_progress < u_flatProgressPoint) {\n" +
                        "        texAlpha = (u_progress / u_flatProgressPoint) * baseTex.a;\n" +
                        "        texColor = u_color;\n" +
                        "    } else {\n" +
                        "        texAlpha = baseTex.a;\n" +
                        "        texColor = mix(u_color, baseTex.rgb, (u_progress - u_flatProgressPoint) / (1.0 - u_flatProgressPoint));\n" +
                        "    }\n\n" +

                        "    fragColor = vec4(texColor, texAlpha);\n" +
                        "}\n");

        FADE_COLOR_TO_BASE = new Shader(
                defaultVertexShader,

                "#version 330 core\n\n" +

                        "in vec2 outTexCoord;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "uniform float u_progress;\n" +
                        "uniform vec3 u_color;\n\n" +

                        "out vec4 fragColor;\n\n" +

                        "void main() {\n" +
                        "    vec4 baseTex = texture(u_texture, outTexCoord);\n" +
                        "    vec3 texColor = mix(u_color, baseTex.rgb, u_progress);\n" +
                        "    fragColor = vec4(texColor, baseTex.a);\n" +
                        "}\n"
        );

        SCREEN_TEAR_TRANSITION = new Shader(
                defaultVertexShader,

                "#version 330 core\n\n" +

                        "in vec2 outTexCoord;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "uniform float u_progress;\n\n" +

                        "out vec4 fragColor;\n\n" +

                        "void main() {\n\n" +

                        "    vec2 uv = outTexCoord;\n\n" +

                        "    if (uv.y < 0.5) {\n" +
                        "        uv.y += u_progress * 0.5;\n" +
                        "        if (uv.y > 0.5) {\n" +
                        "            fragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                        "            return;\n" +
                        "        }\n" +
                        "    } else {\n" +
                        "        uv.y -= u_progress * 0.5;\n" +
                        "        if (uv.y < 0.5) {\n" +
                        "            fragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                        "            return;\n" +
                        "        }\n" +
                        "    }\n\n" +

                        "    fragColor = texture(u_texture, uv);\n\n" +

                        "}\n");

        SCREEN_STATIC_TRANSITION = new Shader(
                defaultVertexShader,

                "#version 330 core\n\n" +

                        "in vec2 outTexCoord;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "uniform float u_progress;\n\n" +

                        "out vec4 fragColor;\n\n" +

                        "void main() {\n\n" +

                        "    vec2 uv = outTexCoord;\n" +
                        "    float numBands = 10.0;\n\n" +

                        "    float band = floor(uv.y * numBands);\n" +
                        "    float bandMod = mod(band, 2.0);\n" +
                        "    float bandMultiplier = bandMod == 0.0 ? 1.0 : -1.0;\n" +
                        "    float startTime = floor(abs(numBands * uv.y - (numBands / 2.0))) / numBands;\n" +
                        "    if (u_progress > startTime) {\n" +
                        "        float addend = (u_progress - startTime) * 2.0;\n" +
                        "        uv.x += bandMultiplier * addend;\n" +
                        "    }\n\n" +

                        "    if (uv.x < 0.0 || uv.x > 1.0) {\n" +
                        "        fragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                        "        return;\n" +
                        "    } else {\n" +
                        "        fragColor = texture(u_texture, uv);\n" +
                        "        return;\n" +
                        "    }\n" +
                        "}\n");

        // DEFAULT needs its own instance because the sprite shader compiled above was already
        // disposed.
        DEFAULT = SpriteShader.createShader();

        SCREEN_TRANSITION_BUFFER = new FrameBuffer(Pixmap.Format.RGBA8888,
                                                   Gdx.graphics.getWidth(),
                                                   Gdx.graphics.getHeight(),
                                                   false);
    }

    /** dispose of the shaders */
    public static void dispose() {
        // Each field is dereferenced directly, so calling this before init throws a
        // NullPointerException.
        FLAT_COLOR_FADE_OUT.dispose();
        FADE_ALPHA_TO_COLOR.dispose();
        FADE_COLOR_TO_BASE.dispose();
        SCREEN_TEAR_TRANSITION.dispose();
        SCREEN_STATIC_TRANSITION.dispose();
        DEFAULT.dispose();

        // Disposing the frame buffer also frees the colour texture it owns.
        SCREEN_TRANSITION_BUFFER.dispose();
    }
}
