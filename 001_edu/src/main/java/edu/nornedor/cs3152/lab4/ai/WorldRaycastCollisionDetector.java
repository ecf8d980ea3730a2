package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.utils.Collision;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.ai.utils.RaycastCollisionDetector;
import com.badlogic.gdx.math.Vector2;

/**
 * Casts rays over the cells of the world graph: a ray collides where it enters a cell that is not
 * free.
 */
public class WorldRaycastCollisionDetector implements RaycastCollisionDetector<Vector2> {
	private final WorldGraph graph;
	private final Vector2 point = new Vector2();

	public WorldRaycastCollisionDetector(WorldGraph graph) {
		this.graph = graph;
	}

	@Override
	public boolean collides(Ray<Vector2> ray) {
		return findCollision(null, ray);
	}

	/** Walks the ray in steps of a quarter cell; the collision point is the first blocked step */
	@Override
	public boolean findCollision(Collision<Vector2> collision, Ray<Vector2> ray) {
		float length = ray.start.dst(ray.end);
		int steps = (int) Math.ceil(length / (graph.getCellSize() / 4));
		for (int i = 0; i <= steps; i++) {
			point.set(ray.start).lerp(ray.end, steps == 0 ? 0 : (float) i / steps);
			if (!graph.isFree(point.x, point.y)) {
				if (collision != null) {
					collision.set(point, point.cpy().sub(ray.end).nor());
				}
				return true;
			}
		}
		return false;
	}
}
