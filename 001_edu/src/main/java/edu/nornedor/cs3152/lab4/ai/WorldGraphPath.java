package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.SmoothableGraphPath;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A path of graph cells that a smoother can cut short and steering can follow as a line.
 */
public class WorldGraphPath extends DefaultGraphPath<WorldGraphNode> implements SmoothableGraphPath<WorldGraphNode, Vector2> {

	@Override
	public Vector2 getNodePosition(int index) {
		return nodes.get(index).getPosition();
	}

	@Override
	public void swapNodes(int index1, int index2) {
		nodes.set(index1, nodes.get(index2));
	}

	@Override
	public void truncatePath(int newLength) {
		nodes.truncate(newLength);
	}

	/** The open line through the cell centers, or null for a path of fewer than two cells */
	public LinePath<Vector2> toLinePath() {
		if (getCount() < 2) {
			return null;
		}
		Array<Vector2> points = new Array<>();
		for (WorldGraphNode node : nodes) {
			points.add(node.getPosition());
		}
		return new LinePath<Vector2>(points, true);
	}
}
