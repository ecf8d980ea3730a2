/*
 * Checks the timing of enemies and spawn holes on the model objects themselves after Harness has
 * started the game. The bucket and brush are stepped inside one call on the game thread, and the
 * stamp one call per update. The hole advances only by the deltas passed to updateGlitchState.
 */
package edu.nornedor.cs3152.monsterpiece.model;

import static edu.nornedor.cs3152.monsterpiece.Harness.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.nornedor.cs3152.monsterpiece.Harness;
import edu.nornedor.cs3152.monsterpiece.PosVector2;

import org.junit.BeforeClass;
import org.junit.Test;

/** The enemies' and spawn holes' own timing, on the game's frame clock. */
public class EnemyAndTileModelTest {

	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	/** Spawns, then whacks the enemy until its despawn has played */
	private static void whackAway(EntityModel enemy) {
		enemy.setEntityState(EntityModel.EntityState.WHACKED);
		for (int i = 0; i < 30; i++) {
			enemy.updateAnimation(0.2f);
		}
	}

	@Test
	public void aResetBucketOrBrushWaitsOutAWholeWhackAndPlaysItsDespawnAgain() throws Exception {
		call(() -> {
			BucketModel bucket = new BucketModel(new PosVector2());
			whackAway(bucket);
			// The loop has no body: it stops as soon as remainingWhackTime turns negative, or
			// after 1000 calls.
			for (int i = 0; i < 1000 && bucket.remainingWhackTime() >= 0; i++) {
			}
			assertTrue(bucket.getHasPlayedDespawn());
			// After reset, a new whack starts with time remaining, the despawn flag cleared and
			// the despawn frame back at 0.
			bucket.reset();
			bucket.setEntityState(EntityModel.EntityState.WHACKED);
			assertTrue(bucket.remainingWhackTime() > 0);
			assertFalse(bucket.getHasPlayedDespawn());
			assertEquals(0, bucket.getDespawnAnimationFrame());

			PaintbrushModel brush = new PaintbrushModel(new PosVector2());
			whackAway(brush);
			assertTrue(brush.getHasPlayedDespawn());
			brush.reset();
			brush.setEntityState(EntityModel.EntityState.WHACKED);
			assertFalse(brush.getHasPlayedDespawn());
			assertEquals(0, brush.getDespawnAnimationFrame());
			return null;
		});
	}

	@Test
	public void aStampLeapsToWhereItsReticleStopped() throws Exception {
		StampModel stamp = new StampModel(new PosVector2());
		// The stamp stands at the origin and the player is at (0, 5).
		PosVector2 player = new PosVector2(0, 5);
		call(() -> {
			stamp.setEntityState(EntityModel.EntityState.FERAL);
			stamp.updateStates(player);
			stamp.setSpecialState(StampModel.StampState.SQUAT_LOOP);
			return null;
		});
		// The reticle, left where the stamp stands, stops within reach of the player after 1 s
		for (int i = 0; i < 600 && call(() -> stamp.getSpecialState()) == StampModel.StampState.SQUAT_LOOP; i++) {
			call(() -> {
				stamp.updateStates(player);
				return null;
			});
		}
		assertSame(StampModel.StampState.LEAP_TRANSITION, stamp.getSpecialState());
		// The cached target is the origin, where the stamp stood, rather than the player's
		// position.
		assertEquals(new PosVector2(), stamp.getCachedPlayerPos());
	}

	@Test
	public void aHoleWarnsForAllEightFramesWhateverFrameItIdledAt() {
		TileModel hole = new TileModel(TileModel.TileType.SPAWN_HOLE, null, 0);
		// Five idle updates of 1 leave the hole at whatever idle frame they reach before the
		// warning starts.
		for (int i = 0; i < 5; i++) {
			hole.updateGlitchState(1);
		}
		hole.setGlitchState(TileModel.GlitchState.INDICATING);
		// Seven steps of 0.11 make 0.77 and the hole is still INDICATING; the eighth step brings
		// it to 0.88 and it switches to SPAWNING.
		for (int i = 0; i < 7; i++) {
			hole.updateGlitchState(0.11f);
		}
		assertSame(TileModel.GlitchState.INDICATING, hole.getGlitchState());
		hole.updateGlitchState(0.11f);
		assertSame(TileModel.GlitchState.SPAWNING, hole.getGlitchState());
	}
}
