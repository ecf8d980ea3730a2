package edu.nornedor.cs3152.lab4.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * The dice of the AI.
 */
public class RandomController {
	/** A float in [min, max] */
	public static float rollFloat(float min, float max) {
		return MathUtils.random(min, max);
	}

	/** An int in [min, max], both included */
	public static int rollInt(int min, int max) {
		return MathUtils.random(min, max);
	}

	/** True once in n rolls on average */
	public static boolean rollBernoulli(int n) {
		return MathUtils.random(n - 1) == 0;
	}
}
