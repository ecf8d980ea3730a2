/*
 * Combines collision avoidance with path following. Avoidance is computed every frame and wins
 * whenever it is nonzero, and its bearing is cached. Once avoidance goes quiet, the cached bearing
 * is returned for up to ten more frames before path following takes over. With no follow-path
 * behavior set, only the avoidance result is returned.
 */
package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.steer.Steerable;
import com.badlogic.gdx.ai.steer.SteeringAcceleration;
import com.badlogic.gdx.ai.steer.SteeringBehavior;
import com.badlogic.gdx.ai.steer.behaviors.CollisionAvoidance;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.steer.utils.Path;
import com.badlogic.gdx.math.Vector2;

public class PathCollisionAvoidance<T extends Vector2, P extends Path.PathParam> extends SteeringBehavior<Vector2> {
	
	private static final int FRAMES_PER_CALCULATION = 10;
	
	private FollowPath<Vector2, P> followPathSB;
	private CollisionAvoidance<Vector2> collisionAvoidanceSB;
	private Vector2 currentBearing;
	private int counter;
	
	// Temp variables
	private Vector2 cache;

	public PathCollisionAvoidance (Steerable<Vector2> owner, CollisionAvoidance<Vector2> ca, FollowPath<Vector2, P> fp) {
		super(owner);
		this.currentBearing = new Vector2();
		this.cache = new Vector2();
		// Starting above FRAMES_PER_CALCULATION lets path following run at once when no avoidance
		// is needed.
		this.counter = 11;
		this.collisionAvoidanceSB = ca;
		this.followPathSB = fp;
	}

	@Override
	protected SteeringAcceleration<Vector2> calculateRealSteering (SteeringAcceleration<Vector2> steering) {		
		// try to calculate collision avoidance bearing
		this.collisionAvoidanceSB.calculateSteering(steering);
		this.cache.set(steering.linear);
		
		if(this.followPathSB != null) {
			// if collision avoidance requires maneuvering
			if (!steering.isZero()) {
				this.counter = 1;
				steering.linear.set(this.cache);
				this.currentBearing.set(steering.linear);			
			} else {
				// if not enough time since last calculation
				if(counter <= FRAMES_PER_CALCULATION) {
					// The counter climbs from 1 to 11 over ten held frames, then stays at 11, so
					// path following runs on every quiet frame after that.
					counter++;
					steering.linear.set(this.currentBearing);			
					return steering;
				} else { 
					// if longer than FRAMES_PER_CALCULATION
					this.followPathSB.calculateSteering(steering);
				}
			}
		}
		
		return steering;
	}
	
	/**
	 * A follow-path behavior must be set first, since this call is passed on to it.
	 */
	public void setPath (Path<Vector2, P> path) {
		this.followPathSB.setPath(path);
	}
	
	public FollowPath<Vector2, P> getFollowPathBehavior () {
		return this.followPathSB;
	}
	
	public void setFollowPathBehavior (FollowPath<Vector2, P> fp) {
		this.followPathSB = fp;
	}

}
