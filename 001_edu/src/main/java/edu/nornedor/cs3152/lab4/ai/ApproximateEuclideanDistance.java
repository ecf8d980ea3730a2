package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.pfa.Heuristic;

public class ApproximateEuclideanDistance implements Heuristic<WorldGraphNode> {

	/**
	 * Estimates the remaining grid distance, counting diagonal steps as 14
	 * and straight steps as 10.
	 */
	@Override
	public float estimate (WorldGraphNode node, WorldGraphNode endNode) {
		// This is octile distance scaled by 10. For example, dx=3 and dy=5 give 3*14 + 2*10 = 62.
		int deltaX = Math.abs(node.x - endNode.x);
		int deltaY = Math.abs(node.y - endNode.y);
		
		// depending on whether deltaX or deltaY is greater, calculate the approx. remaining distance 
		// (single cost = 10, diagonal cost = 14)
		return Math.min(deltaX, deltaY) * 14 + Math.abs(deltaX - deltaY) * 10;
	}

}
