/*
 * Checks how InputController turns the mouse, or a connected gamepad, into a crosshair position in
 * world units. Bounds of 25.6 x 14.4 and a scale of 50 pixels per unit match the 1280 x 720
 * headless window. The gamepad test swaps a proxy ControllerManager into libGDX's Controllers
 * registry for two reads and puts the old one back afterwards.
 */
package edu.nornedor.cs3152.lab4;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

/** The crosshair as the game reads it: world units of a 50 pixels per unit window. */
public class InputControllerTest {
	private final Rectangle bounds = new Rectangle(0, 0, 25.6f, 14.4f);
	private final Vector2 scale = new Vector2(50, 50);

	@BeforeClass
	public static void start() {
		Headless.start();
	}

	@Test
	public void theMouseGivesTheCrosshairInWorldUnitsWithinTheBounds() {
		InputController input = new InputController();
		// x is 640 / 50 = 12.8, and y is flipped to (720 - 220) / 50 = 10.
		Headless.mouseX = 640;
		Headless.mouseY = 220;
		input.readInput(bounds, scale);
		assertEquals(new Vector2(12.8f, 10), input.getCrossHair());
		// (-30, 800) gives -0.6 and (720 - 800) / 50 = -1.6, and both are clamped up to the
		// bounds' corner at (0, 0).
		Headless.mouseX = -30;
		Headless.mouseY = 800;
		input.readInput(bounds, scale);
		assertEquals(new Vector2(0, 0), input.getCrossHair());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aGamepadStickMovesTheCrosshairAndTheMouseDoesNot() throws Exception {
		InputController input = new InputController();
		Headless.aim(10, 5);
		input.readInput(bounds, scale);
		// A pad whose left stick is pushed fully right
		Controller pad = (Controller) Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class<?>[] {Controller.class},
				(proxy, method, args) -> method.getName().equals("getAxis") ? (Object) ((Integer) args[0] == 0 ? 1f : 0f)
						: method.getReturnType() == boolean.class ? (Object) false : null);
		Array<Controller> pads = new Array<>();
		pads.add(pad);
		ControllerManager manager = (ControllerManager) Proxy.newProxyInstance(ControllerManager.class.getClassLoader(),
				new Class<?>[] {ControllerManager.class}, (proxy, method, args) -> method.getName().equals("getControllers") ? pads : null);
		// Controllers keeps its managers in a private static map keyed by application, so
		// reflection is used to reach it.
		Field managers = Controllers.class.getDeclaredField("managers");
		managers.setAccessible(true);
		// Called once first, so that the map already holds an entry for Gdx.app that can be
		// swapped out.
		Controllers.getControllers();
		ObjectMap<Object, ControllerManager> map = (ObjectMap<Object, ControllerManager>) managers.get(null);
		// put returns the manager it replaced, and the finally block restores it, so later tests
		// see the original registry.
		ControllerManager before = map.put(Gdx.app, manager);
		try {
			input.readInput(bounds, scale);
			input.readInput(bounds, scale);
		} finally {
			map.put(Gdx.app, before);
		}
		// Momentum 1, then 2, of a fiftieth of a unit each
		assertEquals(10.06f, input.getCrossHair().x, 0.0001f);
		assertEquals(5, input.getCrossHair().y, 0.0001f);
	}
}
