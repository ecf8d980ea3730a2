package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.utils.Collision;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.ai.utils.RaycastCollisionDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Casts rays in the Box2D world. Only the solid fixtures of static bodies (walls and doors) stop
 * a ray, so units never block a line of sight.
 */
public class Box2dRaycastCollisionDetector implements RaycastCollisionDetector<Vector2> {
	private final World world;
	private boolean hit;
	private float nearest;

	public Box2dRaycastCollisionDetector(World world) {
		this.world = world;
	}

	@Override
	public boolean collides(Ray<Vector2> ray) {
		return findCollision(null, ray);
	}

	@Override
	public boolean findCollision(Collision<Vector2> collision, Ray<Vector2> ray) {
		hit = false;
		nearest = 1;
		if (ray.start.epsilonEquals(ray.end, 1e-6f)) {
			return false;
		}
		world.rayCast((fixture, point, normal, fraction) -> {
			if (fixture.isSensor() || fixture.getBody().getType() != BodyDef.BodyType.StaticBody) {
				return -1;
			}
			if (fraction <= nearest) {
				hit = true;
				nearest = fraction;
				if (collision != null) {
					collision.set(point, normal);
				}
			}
			return fraction;
		}, ray.start, ray.end);
		return hit;
	}
}
