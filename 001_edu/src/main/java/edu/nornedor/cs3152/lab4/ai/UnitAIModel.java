package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.steer.SteeringAcceleration;
import com.badlogic.gdx.ai.steer.SteeringBehavior;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cs3152.lab4.dispossessed.UnitType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A helper class to store relevant information for each unit's AI.
 */
public class UnitAIModel {

	/**
	 * Levels of alert that a unit can be in.
	 * High alert level has greater detection radius.
	 */
	public enum AlertLevel {
		LOW(5),
		HIGH(10),
		;

		private float senseRange;
		private float senseRange2;

		/**
		 * The squared range is computed once so distance checks can compare against squared
		 * distances and skip a square root. LOW gives 5 and 25, and HIGH gives 10 and 100.
		 */
		AlertLevel(float sense) {
			this.senseRange = sense;
			this.senseRange2 = senseRange * senseRange;
		}

		public float getSenseRange() {
			return senseRange;
		}

		public float getSenseRange2() {
			return senseRange2;
		}
	}

	/**
	 * ATTACK_RANGE_2 is computed from ATTACK_RANGE only at construction, so changing ATTACK_RANGE
	 * later leaves the square stale. With 3.0 the square is 9.0.
	 */
	float ATTACK_RANGE = 3.0F;
	float ATTACK_RANGE_2 = ATTACK_RANGE * ATTACK_RANGE;
	float SPAWN_TIME = 1.0F;
	float STRAFE_TIME = 0.5F;
	float ATTACK_TIME = 0.25F;
	public static final float DETECTION_RADIUS = 1.0F;

	/** Unit body */
	private Body body;
	/** Unit type */
	private UnitType type;

	/** Horizontal movement of this unit */
	protected float horizontal;
	/** Vertical movement of this unit */
	protected float vertical;
	/** Whether this unit is firing */
	private boolean isFiring;

	/** Position (coordinate) of movement target */
	private Vector2 targetPosition;

	/** The current path being followed by the unit */
	private WorldGraphPath path;

	/** Map of states to steering behaviors */
	private Map<UnitState, SteeringBehavior<Vector2>> behaviorMap = new HashMap<UnitState, SteeringBehavior<Vector2>>();

	/** Current steering behavior */
	private SteeringBehavior<Vector2> steeringBehavior;

	/** Steering acceleration */
	private SteeringAcceleration<Vector2> steeringAcceleration = new SteeringAcceleration<Vector2>(new Vector2());

	/** Viewing range to pick up the player */
	private AlertLevel alertLevel = AlertLevel.LOW;

	/** Set of all AI behaviors/properties for the unit. */
	private HashSet<AIProperty> properties = new HashSet<>();

	/** Goal (destination) node of the path */
	private WorldGraphNode goalNode;

	/**
	 * Different properties that the AI can have.
	 */
	public enum AIProperty {
		ZIGZAG_CHASE {
			@Override
			public String toString() {
				return "Zigzag chase";
			}
			@Override
			public String getExplanation() {
				return "When chasing the player, the unit "
						+ "will move in a zigzag pattern rather than straight "
						+ "toward the player to make itself harder to hit.";
			}
		},
		HIGH_ALERT_MODE {
			@Override
			public String toString() {
				return "High alert mode";
			}
			@Override
			public String getExplanation() {
				return "After detecting the player, the unit "
						+ "will go into a high-alert mode for a while. In this"
						+ " high-alert mode, the unit's radius of detection"
						+ " will be increased.";
			}
		},
		TRACKING {
			@Override
			public String toString() {
				return "Tracking";
			}
			@Override
			public String getExplanation() {
				return "When chasing the player, if the player goes out of sight,"
						+ " the unit will move to the position the player disappeared to. "
						+ "If the player is not visible from the location, the unit gives up the chase.";
			}
		},
		NAVIGATION_PLUS {
			@Override
			public String toString() {
				return "Navigation plus";
			}
			@Override
			public String getExplanation() {
				return "Units with this perk navigate more intelligently "
						+ "when chasing the player by deliberately pathfinding around "
						+ "other units.";
			}
		},
		;

		/**
		 * Returns the name of the property.
		 *
		 * @return the name of the property
		 */
		@Override
		public abstract String toString();

		/**
		 * Returns an explanation of what the property does.
		 *
		 * @return an explanation of what the property does
		 */
		public abstract String getExplanation();
	}

	UnitState nextState; // Used in patrolling to transition between states based on class

	/** List of patrol points for the unit */
	private WorldGraphPath patrolPath = new WorldGraphPath();

	private int patrolIndex;

	public Array<Vector2> patrolPathPositions = new Array<Vector2>();

	/** Whether the enemy is searching for the player. */
	boolean searchingForPlayer = false;
	int stateCounter = 0;
	boolean recruited = false;

	/**
	 * Constructs the model.
	 *
	 * @param body the unit body this AI controls
	 * @param type the type of controlled unit
	 */
	public UnitAIModel(Body body, UnitType type) {
		this.body = body;
		this.type = type;

		// Properties are added only here, so a unit's perks are fixed for its lifetime. HUNTER
		// gets every property, TANK and TRUCK get high alert and tracking, and any other type gets
		// none.
		switch (type) {
			case HUNTER:
				// enable all properties
				for (AIProperty property : AIProperty.values()) {
					properties.add(property);
				}
				break;
			case TANK:
			case TRUCK:
				properties.add(AIProperty.HIGH_ALERT_MODE);
				properties.add(AIProperty.TRACKING);
				break;
		}
	}

	public float getHorizontal() {
		return horizontal;
	}

	public float getVertical() {
		return vertical;
	}

	/**
	 * Sets movement in the x- and y-axes.
	 * <p>
	 * The given movement values will be normalized so they have magnitude 1.
	 *
	 * @param x (change along x-axis)
	 * @param y (change along y-axis)
	 */
	public void setMovement(float x, float y) {
		// Normalizing a zero vector leaves it at zero, so (0, 0) means no movement rather than a
		// unit direction.
		steeringAcceleration.linear.set(x, y).nor(); // Normalize

		// horizontal and vertical keep the unit direction before the thrust scaling below is
		// applied.
		horizontal = steeringAcceleration.linear.x;
		vertical = steeringAcceleration.linear.y;

		// Scale the direction by the unit's thrust divided by its mass
		if (body != null) {
			// This turns the direction into an acceleration using thrust over mass. For example,
			// thrust 20 on a body of mass 4 gives magnitude 5. Without a body, the linear
			// acceleration stays a unit vector.
			steeringAcceleration.linear.scl(type.getThrust() / body.getMass());
		}
	}

	/**
	 * Returns whether the unit is firing.
	 *
	 * @return whether the unit is firing
	 */
	public boolean isFiring() {
		return isFiring;
	}

	/**
	 * Sets whether the unit controlled by this AI is firing.
	 *
	 * @param value whether this enemy is firing
	 */
	public void setFiring(boolean value) {
		isFiring = value;
	}

	/**
	 * Returns the target movement position.
	 * <p>
	 * May be null if no target position is set.
	 *
	 * @return the target movement position.
	 */
	public Vector2 getTargetPosition() {
		return targetPosition;
	}

	/**
	 * Sets the target movement position of the unit controlled by this AI.
	 *
	 * @param value the target position
	 */
	public void setTargetPosition(Vector2 value) {
		// Null clears the target. Otherwise the existing vector is reused and overwritten, so a
		// vector returned earlier by getTargetPosition changes along with it. The caller's vector
		// is copied and never kept.
		if (value == null) {
			targetPosition = null;
		} else if (targetPosition != null) {
			targetPosition.set(value);
		} else {
			targetPosition = new Vector2(value);
		}
	}

	/**
	 * Sets the target movement position of the unit controlled by this AI.
	 *
	 * @param x coordinate of the target position along the x-axis
	 * @param y coordinate of the target position along the y-axis
	 */
	public void setTargetPosition(float x, float y) {
		// Unlike the Vector2 overload, this version can never clear the target.
		if (targetPosition != null) {
			targetPosition.set(x, y);
		} else {
			targetPosition = new Vector2(x, y);
		}
	}

	// Getters/setters for path (equals null if no path) ------------------------

	/**
	 * Returns the path to follow.
	 *
	 * @return the path to follow
	 */
	public WorldGraphPath getPath() {
		return path;
	}

	/**
	 * Sets the path to follow.
	 *
	 * @param path the path
	 */
	public void setPath(WorldGraphPath path) {
		this.path = path;
	}

	// Patrol Points helper methods------------------------
	public int getPatrolIndex() {
		return patrolIndex;
	}

	public void setPatrolIndex(int value) {
		this.patrolIndex = value;
	}

	/**
	 * Advances to the next patrol point and wraps to the start. With 4 points, index 3 becomes 0.
	 * An empty patrol path returns early, which avoids an integer modulo by zero. A value set
	 * through setPatrolIndex is not range-checked.
	 */
	public void incrementPatrolIndex() {
		// Return if there are no patrol points
		if(patrolPath.getCount() <= 0) return;
		this.patrolIndex = (this.patrolIndex + 1) % patrolPath.getCount();
	}

	// Getters/setters for steering behavior -------------------------------

	/**
	 * Returns the current steering behavior for unit controlled by this AI.
	 *
	 * @return the current steering behavior
	 */
	public SteeringBehavior<Vector2> getSteeringBehavior() {
		return steeringBehavior;
	}

	/**
	 * Sets the steering behavior based on the given state key.
	 *
	 * @param state the current state
	 */
	public void setSteeringBehavior(UnitState state) {
		// If no behavior was added for this state, the current behavior becomes null.
		steeringBehavior = getBehavior(state);
	}

	/**
	 * Sets the steeringBehavior to the given value.
	 *
	 * @param steeringBehavior the new steering behavior
	 */
	public void setSteeringBehavior(SteeringBehavior<Vector2> steeringBehavior) {
		this.steeringBehavior = steeringBehavior;
	}

	// Getters for steering acceleration -----------------

	/**
	 * Returns the linear acceleration.
	 *
	 * @return the linear acceleration
	 */
	public Vector2 getLinearAcceleration() {
		// This returns the live vector that setMovement writes to, so changes made by the caller
		// affect this model.
		return steeringAcceleration.linear;
	}

	/**
	 * Returns the angular acceleration.
	 *
	 * @return the angular acceleration
	 */
	public float getAngularAcceleration() {
		return steeringAcceleration.angular;
	}

	/**
	 * Returns the steering acceleration.
	 *
	 * @return the steering acceleration
	 */
	public SteeringAcceleration<Vector2> getSteeringAcceleration() {
		return steeringAcceleration;
	}


	public WorldGraphPath getPatrolPath() {
		return patrolPath;
	}

	// Map Behaviors to States -------------------------------
	/**
	 * Associates a steering behavior with a state.
	 *
	 * @param state    the state
	 * @param behavior the behavior
	 */
	public void addBehavior(UnitState state, SteeringBehavior<Vector2> behavior) {
		// Adding a behavior for a state that already has one replaces the earlier behavior.
		behaviorMap.put(state, behavior);
	}

	/**
	 * Returns the steering behavior associated with the state.
	 *
	 * @param state the state
	 * @return the steering behavior associated with the state
	 */
	public SteeringBehavior<Vector2> getBehavior(UnitState state) {
		return behaviorMap.get(state);
	}

	/**
	 * Returns the alert level of the unit.
	 *
	 * @return the alert level of the unit
	 */
	public AlertLevel getAlertLevel() {
		return alertLevel;
	}

	/**
	 * Sets the alert level of the unit.
	 * Units without the high alert mode property always stay at the low alert level.
	 *
	 * @param value the new alert level
	 */
	public void setAlertLevel(AlertLevel value) {
		// Units without HIGH_ALERT_MODE are held at LOW whatever value is requested, so their
		// sense range stays at 5.
		alertLevel = hasProperty(AIProperty.HIGH_ALERT_MODE) ? value : AlertLevel.LOW;
	}

	/**
	 * Returns the range at which to detect the player (in default coordinate units).
	 *
	 * @return the range at which to detect the player
	 */
	public float getSenseRange() {
		return alertLevel.getSenseRange();
	}

	/**
	 * Returns the square of the range at which to detect the player (in default coordinate units).
	 *
	 * @return the square of the range at which to detect the player
	 */
	public float getSenseRange2() {
		return alertLevel.getSenseRange2();
	}

	/**
	 * Returns whether the unit has the given AI property.
	 *
	 * @param property the property to check
	 * @return whether the unit has the given AI property
	 */
	public boolean hasProperty(AIProperty property) {
		return properties.contains(property);
	}

	// Getters/setters for path goal node
	public WorldGraphNode getGoalNode() {
		return goalNode;
	}
	public void setGoalNode(WorldGraphNode value) {
		goalNode = value;
	}

}
