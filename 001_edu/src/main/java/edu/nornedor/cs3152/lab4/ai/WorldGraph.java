/*
 * Builds a grid over the level's dimensions for gdx-ai's indexed path search. The constructor
 * marks a cell blocked if any wall box overlaps it, then links each free cell to its free
 * neighbours. Nodes are indexed row-major, as y * columns + x, and the arrays, isFree and
 * getNodeByPosition all share that order. getNodeByPosition maps points that are off the grid or
 * in blocked cells to a nearby free cell.
 */
package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.DefaultConnection;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorld;
import edu.nornedor.cs3152.lab4.object.BoxObject;
import edu.nornedor.cs3152.lab4.utils.RandomController;

/**
 * The level's free space as a grid of square cells. A cell is free when no wall overlaps it;
 * free cells connect to their free neighbours, diagonally only past two free sides.
 */
public class WorldGraph implements IndexedGraph<WorldGraphNode> {
	private final float cellSize;
	private final int columns;
	private final int rows;
	private final WorldGraphNode[] nodes;
	private final boolean[] free;
	private final Array<WorldGraphNode> freeNodes = new Array<>();

	public WorldGraph(DispossessedWorld world, float cellSize) {
		this.cellSize = cellSize;
		// Partial cells round up, and an empty level still gets one cell; a 25.6-unit width with
		// 0.5 cells gives ceil(51.2) = 52 columns.
		columns = Math.max(1, (int) Math.ceil(world.getDimensions().x / cellSize));
		rows = Math.max(1, (int) Math.ceil(world.getDimensions().y / cellSize));
		nodes = new WorldGraphNode[columns * rows];
		free = new boolean[columns * rows];
		Rectangle cell = new Rectangle();
		Rectangle wall = new Rectangle();
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				int index = y * columns + x;
				nodes[index] = new WorldGraphNode(x, y, index, cellSize);
				cell.set(x * cellSize, y * cellSize, cellSize, cellSize);
				free[index] = true;
				for (BoxObject box : world.getWalls()) {
					// Boxes are placed by their center, so the rectangle starts half a size back.
					// Rectangle.overlaps is strict, so a wall that only touches a cell edge leaves
					// the cell free.
					wall.set(box.getX() - box.getWidth() / 2, box.getY() - box.getHeight() / 2, box.getWidth(), box.getHeight());
					if (wall.overlaps(cell)) {
						free[index] = false;
						break;
					}
				}
				if (free[index]) {
					freeNodes.add(nodes[index]);
				}
			}
		}
		for (WorldGraphNode node : freeNodes) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dx = -1; dx <= 1; dx++) {
					// A diagonal link needs both orthogonal cells beside it to be free, so paths
					// never cut a wall's corner.
					if ((dx != 0 || dy != 0) && isFree(node.x + dx, node.y + dy)
							&& (dx == 0 || dy == 0 || (isFree(node.x + dx, node.y) && isFree(node.x, node.y + dy)))) {
						node.connections.add(new DefaultConnection<>(node, nodes[(node.y + dy) * columns + node.x + dx]));
					}
				}
			}
		}
	}

	public float getCellSize() {
		return cellSize;
	}

	/** Whether the cell of column x and row y is on the grid and free */
	public boolean isFree(int x, int y) {
		return x >= 0 && y >= 0 && x < columns && y < rows && free[y * columns + x];
	}

	/** Whether the world point is in a free cell */
	public boolean isFree(float x, float y) {
		// The sign check is needed because the int cast truncates toward zero, which would put
		// -0.3 in cell 0.
		return x >= 0 && y >= 0 && isFree((int) (x / cellSize), (int) (y / cellSize));
	}

	/** The free cell nearest to the world point */
	public WorldGraphNode getNodeByPosition(float x, float y) {
		int cx = Math.max(0, Math.min(columns - 1, (int) (x / cellSize)));
		int cy = Math.max(0, Math.min(rows - 1, (int) (y / cellSize)));
		WorldGraphNode nearest = nodes[cy * columns + cx];
		float best = Float.MAX_VALUE;
		if (!free[nearest.getIndex()]) {
			for (WorldGraphNode node : freeNodes) {
				// This is the squared distance in cells. Because the test is strict <, the first
				// free cell in row-major order wins ties, and with no free cells the clamped cell
				// is returned even though it is blocked.
				float d = (node.x - cx) * (node.x - cx) + (node.y - cy) * (node.y - cy);
				if (d < best) {
					best = d;
					nearest = node;
				}
			}
		}
		return nearest;
	}

	public WorldGraphNode getRandomNode() {
		return freeNodes.get(RandomController.rollInt(0, freeNodes.size - 1));
	}

	@Override
	public int getNodeCount() {
		return nodes.length;
	}

	@Override
	public Array<Connection<WorldGraphNode>> getConnections(WorldGraphNode fromNode) {
		return fromNode.getConnections();
	}
}
