package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.pfa.PathSmoother;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;

/**
 * Drops the path cells that a straight line over free cells can skip.
 */
public class WorldPathSmoother extends PathSmoother<WorldGraphNode, Vector2> {

	public WorldPathSmoother(WorldRaycastCollisionDetector detector) {
		super(detector);
	}

	/** Smooths the unit's path in place and returns how many cells it kept */
	public int smoothPath(UnitObject unit, WorldGraphPath path, boolean navigationPlus) {
		return smoothPath(path);
	}
}
