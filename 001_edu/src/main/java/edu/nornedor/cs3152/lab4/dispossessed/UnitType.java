package edu.nornedor.cs3152.lab4.dispossessed;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;

/**
 * Enumeration class for types of units, with default attributes for 
 * each. To create a C-style enumeration in Java, we may associate a
 * value with each entry, and then use a private constructor to set
 * that value.
 */
public enum UnitType {
	/** Enumeration value for the ghost player */
	GHOST(
			0.2f,   	 // DENSITY
			2.0f,        // FRICTION 
			0.0f,        // RESTITUTION - No bounce
			140,        // THRUST 
			15,         // DAMPING
			20,         // MAX_VELOCITY   
			0,          // TORQUE_THRUST
			0,   		// MIN_SKID_VELOCITY
			0,   		// LATERAL_DAMPING
			60,         // MAX_HITPOINTS
			0,    		// ECTOPLASM_COST
			BulletType.NONE, // BULLET_TYPE
			0.25f,      // RECHARGE_TIME
			false,  	// IS_ENEMY_UNIT,
			0.0f,		// RUNOVER_THRESHOLD 
			0.0f,		// IMPACT_MULTIPLIER 
			0,			// RUNOVER_DAMAGE
			"dispossessed/sprites/GSprite.png",
			8,
			1,
			8
	),
	/** Enumeration value for a hunter unit */
	HUNTER(
			0.2f,   // DENSITY 
			2.0f,   // FRICTION 
			0.0f,   // RESTITUTION - No bounce
			120,   // THRUST 
			15.0f,  // DAMPING 
			15,     // MAX_VELOCITY 
			0.0f,     // TORQUE_THRUST 
			0,     // MIN_SKID_VELOCITY 
			0,     // LATERAL_DAMPING 
			30,    // MAX_HITPOINTS 
			10,    // ECTOPLASM_COST 
			BulletType.BASIC, 
			0.15f,   // RECHARGE_TIME 
			true,  // IS_ENEMY_UNIT
			0.0f,
			0.0f,
			0,
			"dispossessed/sprites/GHSprite2.png",
			8,
			8,
			64	
	),
	/** Enumeration value for a robot unit */
	ROBOT(
			0.15f,   // DENSITY 
			1.5f,   // FRICTION 
			0.0f,   // RESTITUTION - No bounce
			130,   // THRUST 
			10.0f,  // DAMPING 
			20,     // MAX_VELOCITY 
			0.0f,     // TORQUE_THRUST 
			0,     // MIN_SKID_VELOCITY 
			0,     // LATERAL_DAMPING 
			15,    // MAX_HITPOINTS 
			0,    // ECTOPLASM_COST 
			BulletType.BASIC,
			0.12f,   // RECHARGE_TIME 
			true,  // IS_ENEMY_UNIT
			0.0f,
			0.0f,
			0,
			"dispossessed/sprites/RSprite.png",
			8,
			16,
			128	
	),
	/** Enumeration value for a truck vehicle */
	TRUCK(
			5.0f, // DENSITY 
			2.0f, // FRICTION 
			0.0f, // RESTITUTION - No bounce
			210, // THRUST 
			15.0f, // DAMPING 
			15, // MAX_VELOCITY 
			0.10f, // TORQUE_THRUST 
			15,  // MIN_SKID_VELOCITY 
			30, // LATERAL_DAMPING 
			80, // MAX_HITPOINTS 
			20, // ECTOPLASM_COST 
			BulletType.NONE, 
			0.0f, // RECHARGE_TIME
			true, // IS_ENEMY_UNIT
			2.0f, // RUNOVER_THRESHOLD 
			1.5f, // IMPACT_MULTIPLIER 
			1,    // RUNOVER_DAMAGE
			"dispossessed/sprites/truck_resize.png",
			1,
			1,
			1
	),
	/** Enumeration value for a tank vehicle */
	TANK(
			8.0f, // DENSITY 
			2.0f, // FRICTION 
			0.0f, // RESTITUTION - No bounce
			210, // THRUST 
			15.0f, // DAMPING 
			10, // MAX_VELOCITY 
			0.10f, // TORQUE_THRUST
			15,  // MIN_SKID_VELOCITY 
			30, // LATERAL_DAMPING 
			120, // MAX_HITPOINTS 
			40, // ECTOPLASM_COST 
			BulletType.DOUBLE, //BULLET_TYPE 
			0.5f, // RECHARGE_TIME 
			true, // IS_ENEMY_UNIT
			2.0f, // RUNOVER_THRESHOLD 
			1.5f, // IMPACT_MULTIPLIER 
			1,    //RUNOVER_DAMAGE
			"dispossessed/sprites/tankBase_resize.png",
			1,
			1,
			1
			),
	/** Enumeration value for a captive unit, aka zombie */
	CAPTIVE(
			0.0f, // DENSITY 
			0.0f, // FRICTION 
			0.0f, // RESTITUTION - No bounce
			0.0f, // THRUST 
			0.0f, // DAMPING 
			0, // MAX_VELOCITY 
			0.0f, // TORQUE_THRUST 
			0, // MIN_SKID_VELOCITY 
			0, // LATERAL_DAMPING 
			60, // MAX_HITPOINTS 
			0, // ECTOPLASM_COST 
			BulletType.NONE, 
			0.0f, // RECHARGE_TIME 
			false, // IS_ENEMY_UNIT
			0.0f, // RUNOVER_THRESHOLD 
			0.0f, // IMPACT_MULTIPLIER 
			0,    //RUNOVER_DAMAGE;
			"dispossessed/sprites/captiveSheet.png",
			3,
			10,
			30
			);
	
	/**
	 * Fields are not final because ParameterAdjuster changes thrust, damping, velocities, torque
	 * and lateral damping at run time through the package-private setters.
	 */
	private float DENSITY;
	private float FRICTION;
	private float RESTITUTION;
	private float THRUST;
	private float DAMPING;
	private float MAX_VELOCITY;
	private float MAX_VEL2;
	private float TORQUE_THRUST;
	private float MIN_SKID_VELOCITY;
	private float MIN_SKID_VEL2;
	private float LATERAL_DAMPING;
	private int MAX_HP;
	private int ECTOPLASM_COST;
	private BulletType BULLET_TYPE;
	private float RECHARGE_TIME;
	private boolean IS_ENEMY_UNIT;
	private float RUNOVER_THRESHOLD;
	private float RUNOVER_THRESHOLD2;
	private float IMPACT_MULTIPLIER;
	private int RUNOVER_DAMAGE;
	private String DEFAULT_TEXTURE;
	/**
	 * Null until LoadContent runs, and again after UnloadContent.
	 */
	private Texture texture;
	private int DEFAULT_ROWS;
	private int DEFAULT_COLS;
	private int DEFAULT_SIZE;
	
	/**
	 * Creates a new type for the final enumeration
	 * 
	 * @param density Unit's density
	 * @param friction Unit's friction
	 * @param restitution Unit's restitution
	 * @param thrust Unit's thrust
	 * @param damping Unit's linear damping
	 * @param max_velocity Unit's maximum velocity
	 * @param torque_thrust Unit's steering thrust
	 * @param min_skid_velocity Unit's minimum skid velocity
	 * @param lat_damping Unit's lateral damping
	 * @param max_hp Unit's maximum hitpoints
	 * @param ectoplasm_cost Ectoplasm cost to spawn a unit
	 * @param bullet_type Type of bullet this unit fires as a BulletType
	 * @param recharge_time Time between shots
	 * @param is_enemy If this unit is an enemy
	 * @param runover_threshold Unit's runover threshold
	 * @param impact_multiplier Unit's impact multiplier
	 * @param runover_damage Runover damage
	 * @param texture Filepath to the sprite sheet texture
	 * @param rows Rows in Sprite Sheet
	 * @param cols Columns in Sprite Sheet
	 * @param size Size of Sprite Sheet
	 */
	UnitType(float density, float friction, float restitution, float thrust, float damping, float max_velocity,
			float torque_thrust, float min_skid_velocity, float lat_damping, int max_hp, int ectoplasm_cost, 
			BulletType bullet_type, float recharge_time, boolean is_enemy, float runover_threshold, 
			float impact_multiplier, int runover_damage, String texture, int rows, int cols, int size) { 
		DENSITY = density;
		FRICTION = friction;
		RESTITUTION = restitution;
		THRUST = thrust;
		DAMPING = damping;
		MAX_VELOCITY = max_velocity;
		// Squares are cached so speeds can be compared without a square root; GHOST's 20 gives
		// 400. Any write to MAX_VELOCITY must also refresh MAX_VEL2.
		MAX_VEL2 = MAX_VELOCITY*MAX_VELOCITY;
		TORQUE_THRUST = torque_thrust;
		MIN_SKID_VELOCITY = min_skid_velocity;
		MIN_SKID_VEL2 = MIN_SKID_VELOCITY*MIN_SKID_VELOCITY;
		LATERAL_DAMPING = lat_damping;
		MAX_HP = max_hp;
		ECTOPLASM_COST = ectoplasm_cost;
		BULLET_TYPE = bullet_type;
		RECHARGE_TIME = recharge_time;
		IS_ENEMY_UNIT = is_enemy;
		RUNOVER_THRESHOLD = runover_threshold;
		// TRUCK and TANK give 2.0 squared, 4.0; every other type gives 0.
		RUNOVER_THRESHOLD2 = RUNOVER_THRESHOLD*RUNOVER_THRESHOLD;
		IMPACT_MULTIPLIER = impact_multiplier;
		RUNOVER_DAMAGE = runover_damage;
		DEFAULT_TEXTURE = texture;
		DEFAULT_ROWS = rows;
		DEFAULT_COLS = cols;
		DEFAULT_SIZE = size;
	}
	
	float getDensity() { return DENSITY; }
	float getFriction() { return FRICTION; }
	float getRestitution() { return RESTITUTION; }
	float getMaxVel2() { return MAX_VEL2; }
	public float getThrust() { return THRUST; }
	void setThrust(float value){ THRUST = value; }
	float getDamping() { return DAMPING; }
	void setDamping(float value){ DAMPING = value; }
	float getMaxVelocity() { return MAX_VELOCITY; }
	/**
	 * Both fields are written together so getMaxVel2 never lags the new velocity.
	 */
	void setMaxVelocity(float value){ MAX_VELOCITY = value; MAX_VEL2 = MAX_VELOCITY*MAX_VELOCITY;}
	float getTorqueThrust() { return TORQUE_THRUST; }
	void setTorqueThrust(float value){ TORQUE_THRUST = value; }
	float getMinSkidVel() { return MIN_SKID_VELOCITY; }
	float getMinSkidVel2() { return MIN_SKID_VEL2; }
	/**
	 * Same pairing for the skid velocity and its square.
	 */
	void setMinSkidVel(float value){ MIN_SKID_VELOCITY = value; MIN_SKID_VEL2 = MIN_SKID_VELOCITY*MIN_SKID_VELOCITY;}
	float getLatDamping() { return LATERAL_DAMPING; }
	void setLatDamping(float value){ LATERAL_DAMPING = value; }
	int getMaxHitpoints() { return MAX_HP; }
	int getEctoplasmCost() { return ECTOPLASM_COST; }
	BulletType getBulletType() {return BULLET_TYPE; }
	float getRechargeTime() { return RECHARGE_TIME; }
	boolean isEnemy() { return IS_ENEMY_UNIT; }
	float getRunoverThreshold() { return RUNOVER_THRESHOLD; }
	float getRunoverThreshold2() { return RUNOVER_THRESHOLD2; }
	float getImpactMultiplier() { return IMPACT_MULTIPLIER; }
	int getRunoverDamage() { return RUNOVER_DAMAGE;}
	Texture getTexture(){ return this.texture;}
	int getRows(){ return DEFAULT_ROWS; }
	int getColumns() {	return DEFAULT_COLS; }
	int getSize() { return DEFAULT_SIZE; }
	
	boolean isGhost() {
		return this == UnitType.GHOST;
	}
	
	boolean isVehicle() {
		// Only TRUCK and TANK count as vehicles.
		switch (this) {
		case TRUCK:
		case TANK:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Is this unit possessable?
	 * @return true for trucks, tanks and hunters
	 */
	boolean isPossessable() {
		// GHOST, ROBOT and CAPTIVE fall to the default and cannot be possessed.
		switch (this) {
			case TRUCK:
			case TANK:
			case HUNTER:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Prereqs textures into asset manager
	 * @param manager asset buffer
	 */
	public void PreLoadContent(AssetManager manager) {
    	// Only queues the file. LoadContent must wait until the manager has finished loading,
    	// since AssetManager.get throws for an asset that is not yet loaded.
    	manager.load(DEFAULT_TEXTURE,Texture.class);
	}

	/**
     * Load a graphic into a texture, saves it into this enum
     * 
     * The textures are specified by strings. We need the actual textures for 
     * display. The job of this method is to convert a string into a texture.
     * It does this by fetching the loaded asset from the AssetManager.
     * 
     */
	public void LoadContent(AssetManager manager) {
		// Each constant holds its own texture, so this must run for every UnitType whose sprite is
		// drawn.
		texture=manager.get(DEFAULT_TEXTURE, Texture.class);
	}
	
	/**
	 * Unload assets from the manager.
	 * @param manager asset buffer
	 */
    public void UnloadContent(AssetManager manager) {
    	// The null check makes a second call a no-op. A type whose texture was queued by
    	// PreLoadContent but never fetched is not unloaded here.
    	if (texture != null ) {
    		texture = null;
    		manager.unload(DEFAULT_TEXTURE);    	
    	}
    	}

	/**
	 * Every constant has a case, so the default branch is reached only by a constant added without
	 * one, which would print as an empty string.
	 */
	@Override
	/**
	 * Returns the toString for each enum
	 */
	public String toString(){
		switch (this){
			case TRUCK: return "Truck";
			case TANK: return "Tank";
			case HUNTER: return "Hunter";
			case CAPTIVE: return "Captive";
			case GHOST: return "Ghost";
			case ROBOT: return "Robot";
			default: return "";
		}
	}
}
