package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.indexed.IndexedNode;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * One cell of the world graph: column x and row y of the grid, with the connections to its free
 * neighbours.
 */
public class WorldGraphNode implements IndexedNode<WorldGraphNode> {
	public final int x;
	public final int y;
	private final int index;
	private final Vector2 center;
	final Array<Connection<WorldGraphNode>> connections = new Array<>();

	WorldGraphNode(int x, int y, int index, float cellSize) {
		this.x = x;
		this.y = y;
		this.index = index;
		center = new Vector2((x + 0.5f) * cellSize, (y + 0.5f) * cellSize);
	}

	/** The center of the cell, in world units */
	public Vector2 getPosition() {
		return center.cpy();
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public Array<Connection<WorldGraphNode>> getConnections() {
		return connections;
	}
}
