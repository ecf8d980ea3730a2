/*
 * Starts libGDX once per JVM for tests: a headless application, a proxy GL20 that reports shader
 * creation as successful and gives default values for everything else, a proxy Input backed by
 * static key, button and mouse fields, and a mock graphics fixed at 1280 x 720. Tests write keys,
 * buttons, mouseX and mouseY, directly or through aim, and the code under test reads them through
 * Gdx.input. start is synchronized and guarded by app, so several test classes can call it and the
 * setup runs only once.
 */
package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.physics.box2d.Box2D;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * libGDX on the headless backend for tests: a 1280 x 720 window, a GL that draws nothing, and an
 * input whose mouse, keys and buttons the tests set.
 */
public class Headless {
	/**
	 * Codes currently held down; isKeyPressed and isButtonPressed answer by membership in these
	 * sets.
	 */
	public static final Set<Integer> keys = ConcurrentHashMap.newKeySet();
	public static final Set<Integer> buttons = ConcurrentHashMap.newKeySet();
	public static int mouseX;
	public static int mouseY;
	/**
	 * Holds whatever was passed to setInputProcessor, and getInputProcessor returns it.
	 */
	public static InputProcessor processor;
	private static HeadlessApplication app;

	public static synchronized void start() {
		if (app == null) {
			// With pedantic off, ShaderProgram does not throw for uniforms or attributes it cannot
			// find.
			ShaderProgram.pedantic = false;
			Gdx.gl = Gdx.gl20 = fake(GL20.class);
			app = new HeadlessApplication(new ApplicationAdapter() {});
			// Input and graphics are assigned after the application is built, so they replace the
			// mock input and graphics it installs.
			Gdx.input = fake(Input.class);
			Gdx.graphics = new MockGraphics() {
				@Override
				public int getWidth() {
					return 1280;
				}

				@Override
				public int getHeight() {
					return 720;
				}
			};
			// Loads the Box2D natives needed by the physics tests.
			Box2D.init();
		}
	}

	/** An asset manager composed as GDXRoot composes it, with the FreeType font loaders */
	public static AssetManager manager() {
		AssetManager manager = new AssetManager();
		InternalFileHandleResolver resolver = new InternalFileHandleResolver();
		manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
		// Only BitmapFont assets with a ".ttf" suffix go through FreeType; other fonts keep the
		// default loader.
		manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
		return manager;
	}

	/** Points the mouse at the world point of a 50 pixels per unit window */
	public static void aim(float x, float y) {
		// Fifty pixels per unit, with y flipped because screen y counts down from the top of the
		// 720 pixel window: aim(10, 5) gives (500, 470).
		mouseX = (int) (x * 50);
		mouseY = (int) (720 - y * 50);
	}

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type) {
		// Calls are dispatched by method name alone, so every overload with the same name gets the
		// same answer.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "glCreateShader":
			case "glCreateProgram":
				return 1;
			case "glGetShaderiv":
			case "glGetProgramiv":
				// Shaders compile and link.
				((IntBuffer) args[2]).put(0, 1);
				return null;
			case "isKeyPressed":
				return keys.contains(args[0]);
			case "isButtonPressed":
				return buttons.contains(args[0]);
			case "getX":
				return mouseX;
			case "getY":
				return mouseY;
			case "setInputProcessor":
				processor = (InputProcessor) args[0];
				return null;
			case "getInputProcessor":
				return processor;
			}
			// Any other method gets a default value for its return type. A primitive result needs
			// a non-null value, because a proxy handler that returns null for a primitive return
			// type throws.
			Class<?> result = method.getReturnType();
			if (result == boolean.class) return false;
			if (result == int.class) return 0;
			if (result == long.class) return 0L;
			if (result == float.class) return 0f;
			if (result == String.class) return "";
			return null;
		});
	}
}
