/*
 * Priority steering that sticks with its choice for a while. Each frame walks the list from the
 * front, and the first behavior whose acceleration beats epsilon wins; its index and bearing are
 * remembered. For up to ten frames after that, behaviors after the remembered one are skipped and
 * the cached bearing is reused, though earlier behaviors can still take over.
 */
package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.steer.Steerable;
import com.badlogic.gdx.ai.steer.SteeringAcceleration;
import com.badlogic.gdx.ai.steer.SteeringBehavior;
import com.badlogic.gdx.ai.steer.behaviors.PrioritySteering;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class ModifiablePrioritySteering extends PrioritySteering<Vector2> {
	
	private static final int FRAMES_PER_CALCULATION = 10;
	
	/**
	 * Starts above FRAMES_PER_CALCULATION, and currentPriority starts at Integer.MAX_VALUE, so the
	 * first frames evaluate every behavior without holding.
	 */
	private int counter = 11;
	private int currentPriority = Integer.MAX_VALUE;
	private Vector2 currentBearing = new Vector2();

	public ModifiablePrioritySteering (Steerable<Vector2> owner) {
		this(owner, 0.001f);
	}

	public ModifiablePrioritySteering (Steerable<Vector2> owner, float epsilon) {
		super(owner, epsilon);
	}

	public boolean removeBehavior (SteeringBehavior<Vector2> behavior) {
		return this.behaviors.removeValue(behavior, false);
	}
	
	public void removeBehaviorAtIndex (int index) {
		this.behaviors.removeIndex(index);
	}
	
	public void insertBehavior (int index, SteeringBehavior<Vector2> behavior) {
		this.behaviors.insert(index, behavior);
	}
	
	public int getBehaviorCount () {
		return this.behaviors.size;
	}
	
	public void setBehaviorList (Array<SteeringBehavior<Vector2>> newBehaviors) {
		this.behaviors = newBehaviors;
	}
	
	public Array<SteeringBehavior<Vector2>> getBehaviorList () {
		return this.behaviors;
	}
	
	public SteeringBehavior<Vector2> getBehavior (int index) {
		if(index >= 0 && index < this.behaviors.size)
			return this.behaviors.get(index);
		else
			return null;
	}

	protected SteeringAcceleration<Vector2> calculateRealSteering (SteeringAcceleration<Vector2> steering) {

		float epsilonSquared = this.epsilon * this.epsilon;

		for (int i = 0, n = this.behaviors.size; i < n; i++) {
			SteeringBehavior<Vector2> behavior = this.behaviors.get(i);
			
			// if this behavior has lower priority than the running one & fewer than FRAMES_PER_CALCULATION frames have passed, keep the current bearing
			if (i > currentPriority && counter <= FRAMES_PER_CALCULATION) {
				this.counter++;
				steering.linear.set(this.currentBearing);
				return steering;
			}
			
			behavior.calculateSteering(steering);
			if (steering.calculateSquareMagnitude() > epsilonSquared) {
				// Restarting at 1 makes the hold last ten frames. For example, a win at index 0
				// followed by zero from index 0 reuses the cached bearing at index 1 while counter
				// rises from 2 to 11.
				this.counter = 1;
				this.currentPriority = i;
				this.currentBearing.set(steering.linear);
				return steering;
			}
		}

        // If no behavior beats epsilon, the last behavior's small result is returned; an empty
        // list yields zero.
        return this.behaviors.size > 0 ? steering : steering.setZero();
	}

}
