/*
 * Reads the gamepad at one position in the libGDX controller list, using fixed button and axis
 * codes. Every getter looks the pad up again through pad(), so a pad that connects or drops after
 * construction is noticed on the next read. A missing pad gives false for buttons and 0 for axes,
 * never an exception.
 */
package edu.nornedor.cs3152.lab4.utils;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.utils.Array;

/**
 * The gamepad at one index, read with an XBox 360 layout. With no such gamepad every button is
 * up and every axis is 0.
 */
public class XBox360Controller {
	private static final int BUTTON_A = 0;
	private static final int BUTTON_Y = 3;
	private static final int BUTTON_LB = 4;
	private static final int BUTTON_RB = 5;
	private static final int BUTTON_BACK = 6;
	private static final int BUTTON_START = 7;
	private static final int AXIS_LEFT_X = 0;
	private static final int AXIS_LEFT_Y = 1;
	private static final int AXIS_RIGHT_TRIGGER = 5;

	private final int index;

	public XBox360Controller(int index) {
		this.index = index;
	}

	/**
	 * The list is fetched on every call; an index at or past its size gives null, e.g. index 1
	 * while only one pad is connected.
	 */
	private Controller pad() {
		Array<Controller> pads = Controllers.getControllers();
		return index < pads.size ? pads.get(index) : null;
	}

	public boolean isConnected() {
		return pad() != null;
	}

	private boolean button(int code) {
		Controller pad = pad();
		// The null check comes first, so getButton is only called on a present pad.
		return pad != null && pad.getButton(code);
	}

	private float axis(int code) {
		Controller pad = pad();
		return pad == null ? 0 : pad.getAxis(code);
	}

	public boolean getStart() {
		return button(BUTTON_START);
	}

	public boolean getBack() {
		return button(BUTTON_BACK);
	}

	public boolean getRB() {
		return button(BUTTON_RB);
	}

	public boolean getLB() {
		return button(BUTTON_LB);
	}

	public boolean getA() {
		return button(BUTTON_A);
	}

	public boolean getY() {
		return button(BUTTON_Y);
	}

	public float getLeftX() {
		return axis(AXIS_LEFT_X);
	}

	/** Up is positive */
	public float getLeftY() {
		// The raw reading is negated, so a raw -1 comes back as 1.
		return -axis(AXIS_LEFT_Y);
	}

	public float getRightTrigger() {
		return axis(AXIS_RIGHT_TRIGGER);
	}
}
