package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.Heuristic;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorld;
import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;

/**
 * A* over the world graph. With navigation plus, the cells under the other units count as
 * blocked, so the path goes around them.
 */
public class WorldIndexedAStarPathFinder extends IndexedAStarPathFinder<WorldGraphNode> {
	/** The graph as the search sees it, without the cells of the units to avoid */
	private static class AvoidingGraph implements IndexedGraph<WorldGraphNode> {
		private final DispossessedWorld world;
		private final Array<Connection<WorldGraphNode>> open = new Array<>();
		private UnitObject mover;
		private boolean avoidUnits;

		AvoidingGraph(DispossessedWorld world) {
			this.world = world;
		}

		@Override
		public int getNodeCount() {
			return world.getGraph().getNodeCount();
		}

		@Override
		public Array<Connection<WorldGraphNode>> getConnections(WorldGraphNode fromNode) {
			if (!avoidUnits) {
				return fromNode.getConnections();
			}
			open.clear();
			for (Connection<WorldGraphNode> connection : fromNode.getConnections()) {
				if (!occupied(connection.getToNode())) {
					open.add(connection);
				}
			}
			return open;
		}

		private boolean occupied(WorldGraphNode node) {
			// By index: the search runs inside the controller's own loop over the units
			for (int i = 0; i < world.getUnits().size; i++) {
				UnitObject unit = world.getUnits().get(i);
				if (unit != mover && unit != world.getGhost() && unit.getBody() != null
						&& unit.getPosition().dst(node.getPosition()) < unit.getRadius()) {
					return true;
				}
			}
			return false;
		}
	}

	private final AvoidingGraph view;

	public WorldIndexedAStarPathFinder(DispossessedWorld world, boolean calculateMetrics) {
		this(new AvoidingGraph(world), calculateMetrics);
	}

	private WorldIndexedAStarPathFinder(AvoidingGraph view, boolean calculateMetrics) {
		super(view, calculateMetrics);
		this.view = view;
	}

	/** Finds the unit's path of cells from start to end into path; with no start or end cell, none */
	public boolean searchNodePath(UnitObject unit, WorldGraphNode start, WorldGraphNode end, Heuristic<WorldGraphNode> heuristic,
			WorldGraphPath path, boolean navigationPlus) {
		view.mover = unit;
		view.avoidUnits = navigationPlus;
		path.clear();
		return start != null && end != null && searchNodePath(start, end, heuristic, path);
	}
}
