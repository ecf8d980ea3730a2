/*
 * Boots the game once for the whole JVM on the libGDX headless backend, with a GL proxy that draws
 * nothing, a scripted Input, a fixed window size and the launcher's AudioEngine. start launches
 * the HeadlessApplication and waits on a latch. The backend thread then runs Harness.create, which
 * builds GDXRoot, publishes its RootController and releases the latch. After that the game runs on
 * the backend's own loop: tests reach it only through call, which posts a FutureTask to run
 * between frames. frames, buttons, click and tap are all built on call, and the held and tapped
 * key sets feed the proxy Input.
 */
package edu.nornedor.cs3152.monsterpiece;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import edu.nornedor.cs3152.monsterpiece.controller.RootController;
import edu.nornedor.gdiac.audio.AudioEngine;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs the game as its launcher does, on the headless backend: GDXRoot gets a GL that draws
 * nothing, an input whose keys and buttons the tests press, and the AudioEngine.
 */
public class Harness extends ApplicationAdapter {
	/**
	 * isKeyPressed reports a key as down for as long as the key is in this set. The set is
	 * concurrent because test threads write it while the game thread reads it.
	 */
	public static final Set<Integer> heldKeys = ConcurrentHashMap.newKeySet();
	/**
	 * isKeyJustPressed reports these keys, and reports ANY_KEY whenever the set is not empty;
	 * render empties the set after every frame.
	 */
	public static final Set<Integer> tappedKeys = ConcurrentHashMap.newKeySet();
	public static RootController root;
	/**
	 * Whatever the game last passed to setInputProcessor; buttons() casts it to Stage.
	 */
	private static InputProcessor processor;
	private static GDXRoot game;
	private static final CountDownLatch ready = new CountDownLatch(1);

	/**
	 * Only the first call launches the game; later calls return the same root. If create has not
	 * finished within 30 s, the wait ends anyway and root may still be null.
	 */
	public static synchronized RootController start() throws InterruptedException {
		if (root == null) {
			// With pedantic off, a shader uniform that the proxy GL never reports is ignored
			// instead of throwing.
			ShaderProgram.pedantic = false;
			Gdx.gl = Gdx.gl20 = fake(GL20.class);
			new HeadlessApplication(new Harness());
			ready.await(30, TimeUnit.SECONDS);
		}
		return root;
	}

	@Override
	public void create() {
		// Runs on the backend thread, so input, graphics and audio are all replaced before
		// GDXRoot.create reads any of them.
		Gdx.input = fake(Input.class);
		// The window's size; the frame time stays the backend's.
		Graphics frame = Gdx.graphics;
		Gdx.graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return GDXRoot.WIDTH;
			}

			@Override
			public int getHeight() {
				return GDXRoot.HEIGHT;
			}

			@Override
			public float getDeltaTime() {
				return frame.getDeltaTime();
			}
		};
		// The same AudioEngine and arguments that the desktop launcher supplies.
		Gdx.audio = new AudioEngine(16, 9, 512);
		game = new GDXRoot();
		// GDXRoot is not the backend's listener, so Harness calls its create here and its render
		// each frame.
		game.create();
		root = game.root;
		ready.countDown();
	}

	@Override
	public void render() {
		game.render();
		// Cleared after the frame that saw them, so a tapped key counts as just pressed for
		// exactly one render.
		tappedKeys.clear();
	}

	/** Runs the task on the game thread between two frames and returns its result. */
	public static <T> T call(Callable<T> task) throws Exception {
		// An exception thrown by the task comes back wrapped in an ExecutionException, and a task
		// still unfinished after 30 s raises a TimeoutException.
		FutureTask<T> future = new FutureTask<>(task);
		Gdx.app.postRunnable(future);
		return future.get(30, TimeUnit.SECONDS);
	}

	public static void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each empty task finishes only when the game thread next drains its posted runnables,
			// which the headless loop does once per iteration along with render.
			call(() -> null);
		}
	}

	/** The buttons of the stage that now takes input, in the order they were laid out. */
	public static List<Button> buttons() throws Exception {
		// The stage is walked on the game thread, so it is not read while a frame is changing it.
		return call(() -> {
			List<Button> found = new ArrayList<>();
			collect(((Stage) processor).getRoot(), found);
			return found;
		});
	}

	/**
	 * Depth-first, in child order. A Button is collected without searching its own children,
	 * because the Button check comes before the Group check.
	 */
	private static void collect(Group group, List<Button> found) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Button) {
				found.add((Button) actor);
			} else if (actor instanceof Group) {
				collect((Group) actor, found);
			}
		}
	}

	/** Presses and releases the left mouse button over the middle of the button. */
	public static void click(Button button) throws Exception {
		call(() -> {
			Stage stage = button.getStage();
			// The button's centre is converted from local to stage to screen coordinates, because
			// Stage.touchDown and touchUp take screen positions.
			Vector2 point = stage.stageToScreenCoordinates(
					button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
			stage.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
			stage.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
			return null;
		});
	}

	/** A key pressed for exactly one frame. */
	public static void tap(int key) throws Exception {
		// The key is added between frames, so the next render sees it as just pressed and then
		// clears it; the two frames that follow give the game time to act on it before tap
		// returns.
		call(() -> tappedKeys.add(key));
		frames(2);
	}

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type) {
		// Calls are answered by method name; anything not listed gets a default chosen by its
		// return type.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "glGetShaderiv":
			case "glGetProgramiv":
				// Shaders compile and link.
				if ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS) {
					((IntBuffer) args[2]).put(0, 1);
				}
				return null;
			case "glCreateShader":
			case "glCreateProgram":
				// A handle of 1 rather than 0, so shader and program creation looks successful.
				return 1;
			case "glCheckFramebufferStatus":
				return GL20.GL_FRAMEBUFFER_COMPLETE;
			case "setInputProcessor":
				processor = (InputProcessor) args[0];
				return null;
			case "getInputProcessor":
				return processor;
			case "isKeyPressed":
				return heldKeys.contains(args[0]);
			case "isKeyJustPressed":
				return tappedKeys.contains(args[0]) || ((Integer) args[0] == Input.Keys.ANY_KEY && !tappedKeys.isEmpty());
			// Always false; taps on buttons come through the stage's touchDown and touchUp calls
			// instead.
			case "justTouched":
				return false;
			}
			// All remaining calls return false, a zero of the matching type, an empty String, or
			// null for objects and void.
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
