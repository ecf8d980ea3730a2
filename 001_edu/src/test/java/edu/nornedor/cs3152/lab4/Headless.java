package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.physics.box2d.Box2D;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * libGDX on the headless backend, with a GL that draws nothing, for tests that load textures.
 */
public class Headless {
	private static HeadlessApplication app;

	public static synchronized void start() {
		if (app == null) {
			ShaderProgram.pedantic = false;
			Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
					(proxy, method, args) -> {
						switch (method.getName()) {
						case "glCreateShader":
						case "glCreateProgram":
							return 1;
						case "glGetShaderiv":
						case "glGetProgramiv":
							// Shaders compile and link.
							((IntBuffer) args[2]).put(0, 1);
							return null;
						}
						Class<?> result = method.getReturnType();
						if (result == boolean.class) return false;
						if (result == int.class) return 0;
						if (result == float.class) return 0f;
						if (result == String.class) return "";
						return null;
					});
			app = new HeadlessApplication(new ApplicationAdapter() {});
			Box2D.init();
		}
	}
}
