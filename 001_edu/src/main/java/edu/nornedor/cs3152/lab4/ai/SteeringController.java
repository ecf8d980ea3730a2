package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.steer.SteeringBehavior;
import com.badlogic.gdx.ai.steer.behaviors.CollisionAvoidance;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.steer.behaviors.Pursue;
import com.badlogic.gdx.ai.steer.behaviors.RaycastObstacleAvoidance;
import com.badlogic.gdx.ai.steer.behaviors.Wander;
import com.badlogic.gdx.ai.steer.limiters.LinearAccelerationLimiter;
import com.badlogic.gdx.ai.steer.proximities.RadiusProximity;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath.LinePathParam;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorld;
import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;

public class SteeringController {
	
	private DispossessedWorld d_world;
	
	public SteeringController (DispossessedWorld world) {
		this.d_world = world;
	}
	
	public void init () {
		// setup basic steering behaviors for each unit
		for(UnitObject unit: this.d_world.getUnits()) {
			// RADIUS PROXIMITY
			RadiusProximity<Vector2> proximity = new RadiusProximity<Vector2>(unit, d_world.getUnits(), 1f);
			
			// RaycastObstacleAvoidance
			new RaycastObstacleAvoidance<Vector2>(unit, new UnitSingleRayConfiguration(unit, unit.getRadius() * 2), new Box2dRaycastCollisionDetector(this.d_world.getWorld()));
			
			// COLLISION AVOIDANCE
			CollisionAvoidance<Vector2> collisionAvoidanceSB = new CollisionAvoidance<Vector2>(unit, proximity);
			
			// WANDER
			//   Increase wander offset, radius and orientation to make your wander look more random.
			//   Decrease them to obtain a more circular pattern.
			new Wander<Vector2>(unit)
				.setFaceEnabled(false)
				.setLimiter(new LinearAccelerationLimiter(30))
				.setWanderOffset(20)
				.setWanderOrientation(10)
				.setWanderRadius(1)
				.setWanderRate(MathUtils.PI * 2 * 0.1f);
			
			// PATH ENFORCEMENT BEHAVIOR
			PathCollisionAvoidance<Vector2, LinePathParam> pathCollisionAvoidanceSB = new PathCollisionAvoidance<Vector2, LinePathParam>(unit, collisionAvoidanceSB, null);
			
			// PATROL
			ModifiablePrioritySteering patrolSB = new ModifiablePrioritySteering(unit, 0.0001f);
			patrolSB.add(pathCollisionAvoidanceSB);
			// Each unit gets separate patrol and chase steering, keyed by UnitState.
			unit.ai.addBehavior(UnitState.PATROL, patrolSB); 
			
			// PURSUE
			Pursue<Vector2> pursueSB = new Pursue<Vector2>(unit, d_world.getGhost(), 0.3f);
			ModifiablePrioritySteering chaseSB = new ModifiablePrioritySteering(unit, 0.0001f);
			chaseSB.add(pursueSB);
			unit.ai.addBehavior(UnitState.CHASE, chaseSB);
			
		}
	}
	
	/**
	 * Calculate the steering of the unit according to its current steering behavior
	 * 
	 * @param unit - unit's steering to be calculated
	 */
	public void calculateSteering(UnitObject unit) {
		// This does nothing while the unit has no active steering behavior.
		if(unit.ai.getSteeringBehavior() != null) {
			unit.ai.getSteeringBehavior().calculateSteering(unit.ai.getSteeringAcceleration());
		}
	}
	
	/**
	 * Set the path of the unit and calculate its follow path behavior
	 * 
	 * @param unit - unit's path to be set
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void followPath (UnitObject unit) {
		// if no path to follow, do nothing
		if(unit.ai.getPath() == null)
			return;
		
		// With no path, or no line path built from it, the unit's behaviors are left unchanged.
		LinePath<Vector2> linePath = unit.ai.getPath().toLinePath();
		if (linePath == null)
			return;
		
		SteeringBehavior<Vector2> behavior = unit.ai.getSteeringBehavior();
		if(behavior instanceof ModifiablePrioritySteering) {
			// search the priority list for a path behavior
			ModifiablePrioritySteering ps = (ModifiablePrioritySteering)behavior;
			
			// A new FollowPath goes at the front unless a CollisionAvoidance entry exists. In that
			// case it goes right after the last one, so avoidance keeps the higher priority.
			int index = 0;
			
			for (int i = 0; i < ps.getBehaviorCount(); i++) {
				SteeringBehavior<Vector2> sb = ps.getBehavior(i);
				// A PathCollisionAvoidance entry gets a fresh FollowPath with arrival off and a
				// path offset of 1, which replaces the one it held before.
				if (sb instanceof PathCollisionAvoidance) { // done
					FollowPath<Vector2, LinePathParam> followPathSB = new FollowPath<Vector2, LinePathParam>(unit, linePath, 1f).setArriveEnabled(false);
					((PathCollisionAvoidance) sb).setFollowPathBehavior(followPathSB);
					return;
				} else if (sb instanceof CollisionAvoidance) {
					index = i + 1;
				} else if (sb instanceof FollowPath) {
					// An existing FollowPath is reused and only its path is replaced.
					FollowPath<Vector2, LinePathParam> fp = (FollowPath<Vector2, LinePathParam>) sb;
					fp.setPath(linePath);
					return;
				}
			}
			
			FollowPath<Vector2, LinePathParam> followPathSB = new FollowPath<Vector2, LinePathParam>(unit, linePath, 1f).setArriveEnabled(false);
			ps.insertBehavior(index, followPathSB);
			
		} else if (behavior instanceof PathCollisionAvoidance) {
			FollowPath<Vector2, LinePathParam> followPathSB = new FollowPath<Vector2, LinePathParam>(unit, linePath, 1f).setArriveEnabled(false);				
			((PathCollisionAvoidance) behavior).setFollowPathBehavior(followPathSB);
		} else {
			// Any other behavior, including none, is replaced outright by plain path following.
			FollowPath<Vector2, LinePathParam> followPathSB = new FollowPath<Vector2, LinePathParam>(unit, linePath, 1f).setArriveEnabled(false);
			unit.ai.setSteeringBehavior(followPathSB);
		}
	}
	
	/**
	 * Calculate the follow path behavior along this path
	 * 
	 * @param unit - unit's path to be set
	 * @param path - new path to be followed
	 */
	public void followPath (UnitObject unit, WorldGraphPath path) {
		// The path is stored on the unit first, because followPath(unit) reads it from there.
		unit.ai.setPath(path);
		this.followPath(unit);
	}
	
	/**
	 * Returns the object's Follow Path Behavior object, if it exists.
	 * 
	 * @param unit - unit's follow path behavior to be located
	 * @return Follow Path Behavior
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public FollowPath<Vector2, LinePathParam> getFollowPathBehavior(UnitObject unit) {
		SteeringBehavior<Vector2> behavior = unit.ai.getSteeringBehavior();
		if(behavior instanceof FollowPath) {
			return (FollowPath<Vector2, LinePathParam>) behavior;
		} else if (behavior instanceof PathCollisionAvoidance) {
			return ((PathCollisionAvoidance) behavior).getFollowPathBehavior();
		} else if(behavior instanceof ModifiablePrioritySteering) {
			// The first path-related entry in priority order wins. A PathCollisionAvoidance entry
			// may return null.
			for(SteeringBehavior<Vector2> sb: ((ModifiablePrioritySteering) behavior).getBehaviorList()) {
				if(sb instanceof FollowPath) {
					return (FollowPath<Vector2, LinePathParam>) sb;
				} else if (sb instanceof PathCollisionAvoidance) {
					return ((PathCollisionAvoidance) sb).getFollowPathBehavior();
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Removes the object's Follow Path Behavior object, only if it exists.
	 * Follow Path Behaviors that are contained within composite behaviors will
	 * also be removed. 
	 * 
	 * @param unit is the unit whose follow path behavior will be removed
	 */
	public void stopFollowingPath (UnitObject unit) {
		SteeringBehavior<Vector2> behavior = unit.ai.getSteeringBehavior();
		// A plain FollowPath clears the unit's steering entirely. Composite behaviors keep their
		// other parts.
		if(behavior instanceof FollowPath) {
			unit.ai.setSteeringBehavior((SteeringBehavior<Vector2>) null);
		} else if (behavior instanceof PathCollisionAvoidance) {
			((PathCollisionAvoidance<?,?>) behavior).setFollowPathBehavior(null);
		} else if(behavior instanceof ModifiablePrioritySteering) {
			for(SteeringBehavior<Vector2> sb: ((ModifiablePrioritySteering) behavior).getBehaviorList()) {
				if(sb instanceof FollowPath) {
					((ModifiablePrioritySteering) behavior).removeBehavior(sb);
				} else if (sb instanceof PathCollisionAvoidance) {
					((PathCollisionAvoidance<?, ?>) sb).setFollowPathBehavior(null);
				}
			}
		}
	}
}
