package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.steer.utils.rays.RayConfigurationBase;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;

/**
 * A helper class for obstacle avoidance.
 */
public class UnitSingleRayConfiguration extends RayConfigurationBase<Vector2> {

	/** The length of the sight rays*/
	private float length;

	/** Scratch vector used to compute the end of the ray */
	private Vector2 cache = new Vector2();

	/**
	 * Constructs configuration with a single ray.
	 *
	 * @param owner  object that gets scanned to see if it hits any obstacles
	 * @param length the length of the ray
	 */
	public UnitSingleRayConfiguration(UnitObject owner, float length) {
		// A single ray is enough because the ray only probes straight along the current direction
		// of motion.
		super(owner, 1);
		this.length = length;
	}

	public Ray<Vector2>[] updateRays () {
		// The ray starts at the owner and points along its current linear velocity, scaled to
		// length. A unit at rest has no direction of motion, and then the end equals the start. The
		// cache vector is reused so no new vector is allocated.
		rays[0].start.set(owner.getPosition());
		rays[0].end.set(cache.set(owner.getLinearVelocity())
				.nor().scl(length)
				.add(rays[0].start));
		return rays;
	}

	/**
	 * Gets the length of the rays configured.
	 *
	 * @return the length of the rays
	 */
	public float getLength() {
		return length;
	}

	/**
	 * Sets the length of the rays configured.
	 */
	public void setLength(float length) {
		this.length = length;
	}
}
