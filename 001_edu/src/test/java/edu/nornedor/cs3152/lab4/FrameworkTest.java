/*
 * Exercises the framework classes directly, without any game screen. It builds a grid graph from a
 * world's walls and checks A* search and path smoothing on it, then frame selection in FilmStrip,
 * unlinking during a walk in PooledList, and box2d bodies tied to game objects. Each test builds
 * its own world or objects. Headless.start runs once for the class and supplies the GL, input and
 * Box2D natives.
 */
package edu.nornedor.cs3152.lab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.cs3152.lab4.ai.ApproximateEuclideanDistance;
import edu.nornedor.cs3152.lab4.ai.WorldGraph;
import edu.nornedor.cs3152.lab4.ai.WorldGraphNode;
import edu.nornedor.cs3152.lab4.ai.WorldGraphPath;
import edu.nornedor.cs3152.lab4.ai.WorldIndexedAStarPathFinder;
import edu.nornedor.cs3152.lab4.ai.WorldPathSmoother;
import edu.nornedor.cs3152.lab4.ai.WorldRaycastCollisionDetector;
import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorld;
import edu.nornedor.cs3152.lab4.object.BoxObject;
import edu.nornedor.cs3152.lab4.object.CircleObject;
import edu.nornedor.cs3152.lab4.utils.FilmStrip;
import edu.nornedor.cs3152.lab4.utils.PooledList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The framework classes the game rests on: graph and path finding, film strips, lists, bodies. */
public class FrameworkTest {

	@BeforeClass
	public static void start() {
		Headless.start();
	}

	@Test
	public void aPathGoesAroundAWallAndSmoothingKeepsItOffTheWall() {
		// A 10 x 6 world with a wall across x = 5 from the floor up to y = 4.
		DispossessedWorld world = new DispossessedWorld();
		// The wall is centred at (5.5, 2) and is 1 by 4, so it covers x 5 to 6 and y 0 to 4. With
		// one unit cells, cell (5, 0) is blocked and cell (5, 4) is free.
		world.getDimensions().set(10, 6);
		BoxObject wall = new BoxObject();
		wall.setPosition(5.5f, 2);
		wall.setDimension(1, 4);
		world.getWalls().add(wall);
		WorldGraph graph = new WorldGraph(world, 1);
		world.setGraph(graph);
		assertFalse(graph.isFree(5, 0));
		assertTrue(graph.isFree(5, 4));

		WorldIndexedAStarPathFinder finder = new WorldIndexedAStarPathFinder(world, true);
		WorldGraphPath path = new WorldGraphPath();
		WorldGraphNode start = graph.getNodeByPosition(1.5f, 0.5f);
		WorldGraphNode end = graph.getNodeByPosition(8.5f, 0.5f);
		// The path must run from start to end over free cells only. Because the wall fills column
		// 5 from y 0 to 4, crossing it needs a node at x 5 with y 4 or more, which overTheWall
		// records.
		assertTrue(finder.searchNodePath(null, start, end, new ApproximateEuclideanDistance(), path, false));
		assertEquals(start, path.get(0));
		assertEquals(end, path.get(path.getCount() - 1));
		boolean overTheWall = false;
		for (WorldGraphNode node : path) {
			assertTrue(graph.isFree(node.x, node.y));
			overTheWall |= node.x == 5 && node.y >= 4;
		}
		assertTrue(overTheWall);

		// The straight segment from start to end crosses the wall, so at least three nodes must
		// remain. Every remaining pair of neighbours is then checked with a ray that must not
		// collide.
		new WorldPathSmoother(new WorldRaycastCollisionDetector(graph)).smoothPath(null, path, false);
		assertTrue(path.getCount() >= 3);
		for (int i = 1; i < path.getCount(); i++) {
			WorldRaycastCollisionDetector cells = new WorldRaycastCollisionDetector(graph);
			assertFalse(cells.collides(new com.badlogic.gdx.ai.utils.Ray<>(path.getNodePosition(i - 1), path.getNodePosition(i))));
		}
		assertTrue(path.toLinePath() != null);

		// A point inside the wall is served by the nearest free cell.
		WorldGraphNode inWall = graph.getNodeByPosition(5.5f, 1);
		assertTrue(graph.isFree(inWall.x, inWall.y));
	}

	@Test
	public void aWalledOffGoalHasNoPath() {
		DispossessedWorld world = new DispossessedWorld();
		world.getDimensions().set(10, 6);
		BoxObject wall = new BoxObject();
		// Centred at y 3 with height 6, the wall spans the whole 6 unit height, so the two sides
		// are cut apart, the search fails and the path stays empty.
		wall.setPosition(5.5f, 3);
		wall.setDimension(1, 6);
		world.getWalls().add(wall);
		world.setGraph(new WorldGraph(world, 1));
		WorldGraphPath path = new WorldGraphPath();
		assertFalse(new WorldIndexedAStarPathFinder(world, false).searchNodePath(null, world.getGraph().getNodeByPosition(1, 1),
				world.getGraph().getNodeByPosition(9, 1), new ApproximateEuclideanDistance(), path, false));
		assertNull(path.toLinePath());
	}

	@Test
	public void aFilmStripShowsOneFrameCountedRowByRow() {
		// 4 columns by 2 rows of 16 x 8 frames, 7 of them used.
		FilmStrip strip = new FilmStrip(new Texture(new Pixmap(64, 16, Pixmap.Format.RGBA8888)), 2, 4, 7);
		assertEquals(7, strip.getSize());
		strip.setFrame(5);
		assertEquals(5, strip.getFrame());
		assertEquals(16, strip.getRegionX());
		assertEquals(8, strip.getRegionY());
		assertEquals(16, strip.getRegionWidth());
		assertEquals(8, strip.getRegionHeight());
		// With size 7, setFrame(7) throws before anything is assigned, so the frame stays at 5.
		try {
			strip.setFrame(7);
			assertTrue("a frame past the size is refused", false);
		} catch (IllegalArgumentException expected) {
			assertEquals(5, strip.getFrame());
		}
	}

	@Test
	public void aPooledListUnlinksEntriesDuringAWalk() {
		PooledList<Integer> list = new PooledList<>();
		for (int i = 0; i < 6; i++) {
			list.add(i);
		}
		// The iterator moves its cursor to the following entry inside next(), so removing the
		// current entry does not break the walk. Removing 0, 2 and 4 leaves 1, 3 and 5.
		Iterator<PooledList<Integer>.Entry> walk = list.entryIterator();
		while (walk.hasNext()) {
			PooledList<Integer>.Entry entry = walk.next();
			if (entry.getValue() % 2 == 0) {
				entry.remove();
			}
		}
		List<Integer> left = new ArrayList<>();
		list.forEach(left::add);
		assertEquals(List.of(1, 3, 5), left);
		// poll takes 1 from the head. add(7) then reuses a pooled entry and appends it at the
		// tail, giving 3, 5, 7.
		assertEquals(Integer.valueOf(1), list.poll());
		list.add(7);
		left.clear();
		list.forEach(left::add);
		assertEquals(List.of(3, 5, 7), left);
		list.clear();
		assertTrue(list.isEmpty());
		assertNull(list.poll());
	}

	@Test
	public void aBodyMovesWithTheWorldStepAndStopsAtAWall() {
		// With zero gravity only the set velocity moves the ball: 2 units a second for 30 steps of
		// 1/60 s is 1 unit, from x 1 to x 2.
		World world = new World(new Vector2(), false);
		CircleObject ball = new CircleObject(new TextureRegion(), 1, 1, 0.5f);
		ball.activatePhysics(world);
		assertEquals(ball, ball.getBody().getUserData());
		ball.setLinearVelocity(new Vector2(2, 0));
		for (int i = 0; i < 30; i++) {
			world.step(1 / 60f, 6, 2);
		}
		assertEquals(2, ball.getX(), 0.05f);
		assertEquals(1, ball.getY(), 0.001f);

		BoxObject wall = new BoxObject();
		wall.setPosition(4, 1);
		wall.activatePhysics(world);
		// Without the wall, two more seconds at 2 units a second would carry the ball to x 6; the
		// wall at x 4 holds it near x 3.
		for (int i = 0; i < 120; i++) {
			world.step(1 / 60f, 6, 2);
		}
		assertEquals(3, ball.getX(), 0.05f);

		// A bigger radius reaches the live fixture once the object is marked dirty and updated.
		ball.setRadius(1);
		ball.markDirty(true);
		ball.update(0);
		assertEquals(1, ball.getBody().getFixtureList().get(0).getShape().getRadius(), 0);
		ball.setSensor(true);
		assertTrue(ball.isSensor());

		// Deactivating keeps the body's last state.
		ball.deactivatePhysics(world);
		assertNull(ball.getBody());
		assertEquals(3, ball.getX(), 0.05f);
	}
}
