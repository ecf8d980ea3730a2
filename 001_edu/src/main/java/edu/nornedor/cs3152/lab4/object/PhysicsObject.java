package edu.nornedor.cs3152.lab4.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cs3152.lab4.GameCanvas;

/**
 * Base for game objects that keep their Box2D setup as definitions: a BodyDef for body state, a
 * FixtureDef for surface and filter data, and a MassData for an optional mass override. Every
 * getter and setter here reads or writes those definitions. A live Body is not touched, so changes
 * matter when a subclass builds or refreshes its body in activatePhysics.
 */
public abstract class PhysicsObject implements Json.Serializable {
    /** The fixture definition for this physics object */
    protected FixtureDef fixture;
    /** The associated mass data for this physics object */
    protected MassData massdata;

    /**
     * Returns what kind of body this is.
     *
     * Static: Zero mass, zero velocity, but positions can be changed. Not affected by
     * gravity. Has infinite mass.
     *
     * Dynamic: Positive mass, non-zero velocity determined by forces, and accelerations.
     * Affected by gravity.
     *
     * Kinematic:
     * Zero mass, non-zero velocity set by user, moved by solver. Is not affected by gravity.
     *
     * @return the body type.
     */
    public BodyType getBodyType() {
        return bodyinfo.type;
    }

    /**
     * Sets what kind of body this is.
     *
     * Static: Zero mass, zero velocity, but positions can be changed. Not affected by
     * gravity. Has infinite mass.
     *
     * Dynamic: Positive mass, non-zero velocity determined by forces, and accelerations.
     * Affected by gravity.
     *
     * Kinematic:
     * Zero mass, non-zero velocity set by user, moved by solver. Is not affected by gravity.
     *
     * @param value the body type.
     */
    public void setBodyType(BodyType value) {
        // Changes the definition only. A Body already built from it keeps its old type until it is
        // rebuilt or updated by the subclass.
        bodyinfo.type = value;
    }

    /** The body definition for this physics object */
    protected BodyDef bodyinfo;

    /** Cache version of the position; for safety reasons */
    protected Vector2 positionCache = new Vector2();
    /** Cache version of the linear velocity; for safety reasons */
    protected Vector2 velocityCache = new Vector2();

    /**
     * Returns a reference to the position of this physics object
     *
     * WARNING: You MUST copy this value before making changes to it.
     *
     * @return a reference to the position of this physics object.
     */
    public Vector2 getPosition() {
        // The same positionCache instance is returned on every call and overwritten each time. A
        // Vector2 kept from an earlier call silently changes on the next call, and editing it does
        // not move the object. Copy the result, or use setPosition.
        return positionCache.set(bodyinfo.position);
    }

    /**
     * Sets the position of this physics object to a new value.
     *
     * @param value the new position.
     */
    public void setPosition(Vector2 value) {
        // Copies the components, so the caller's vector is not aliased and may be reused.
        bodyinfo.position.set(value);
    }

    /**
     * Sets the position of this physics object to a new value.
     *
     * @param x the x coordinate of the new position.
     * @param y the y coordinate of the new position.
     */
    public void setPosition(float x, float y) {
        bodyinfo.position.set(x, y);
    }

    /**
     * Returns the x-coordinate of the physics object position
     *
     * @return the x in physics coordinates
     */
    public float getX() {
        return bodyinfo.position.x;
    }

    /**
     * Sets the x-coordinate of the physics object position
     *
     * This function does NOT wake up the body.
     *
     * @param value    the x-coordinate of the physics object position
     */
    public void setX(float value) {
        // Writes only the x field of the definition. The y value and the awake flag are left
        // unchanged.
        bodyinfo.position.x = value;
    }

    /**
     * Returns the y-coordinate of the physics object position
     *
     * @return the y in physics coordinates
     */
    public float getY() {
        return bodyinfo.position.y;
    }

    /**
     * Sets the y-coordinate of the physics object position
     *
     * This function does NOT wake up the body.
     *
     * @param value    the y-coordinate of the physics object position
     */
    public void setY(float value) {
        bodyinfo.position.y = value;
    }

    /**
     * Returns the angle of rotation about the z-axis in radians
     *
     * @return the angle of rotation about the z-axis.
     */
    public float getOrientation() {
        return bodyinfo.angle;
    }

    /**
     * Sets the angle of rotation about the z-axis in radians.
     *
     * @param value the angle of rotation about the z-axis in radians.
     */
    public void setOrientation(float value) {
        bodyinfo.angle = value;
    }

    /**
     * Returns a reference to the linear velocity of this physics object
     *
     * WARNING: You MUST copy this value before making changes to it.
     *
     * @return a reference to the linear velocity of this physics object.
     */
    public Vector2 getLinearVelocity() {
        // Shares velocityCache in the same way as getPosition: each call overwrites the returned
        // vector, so copy it before holding on to it or changing it.
        return velocityCache.set(bodyinfo.linearVelocity);
    }

    /**
     * Sets the linear velocity of this physics object to a new value.
     *
     * @param value the new linear velocity.
     */
    public void setLinearVelocity(Vector2 value) {
        // Copies the components, so later changes to value have no effect here.
        bodyinfo.linearVelocity.set(value);
    }

    /**
     * Returns the x-coordinate of the physics object velocity
     *
     * @return the x in physics coordinates
     */
    public float getVX() {
        return bodyinfo.linearVelocity.x;
    }

    /**
     * Sets the x-coordinate of the physics object velocity
     *
     * This function does NOT wake up the body.
     *
     * @param value    the x-coordinate of the physics object velocity
     */
    public void setVX(float value) {
        bodyinfo.linearVelocity.x = value;
    }

    /**
     * Returns the y-coordinate of the physics object velocity
     *
     * @return the y in physics coordinates
     */
    public float getVY() {
        return bodyinfo.linearVelocity.y;
    }

    /**
     * Sets the y-coordinate of the physics object velocity
     *
     * This function does NOT wake up the body.
     *
     * @param value    the y-coordinate of the physics object velocity
     */
    public void setVY(float value) {
        bodyinfo.linearVelocity.y = value;
    }

    /**
     * Returns the angular velocity of this physics object
     *
     * @return the angular velocity of this physics object
     */
    public float getAngularVelocity() {
        return bodyinfo.angularVelocity;
    }

    /**
     * Sets the angular velocity of this physics object
     *
     * @param value the angular velocity of this physics object
     */
    public void setAngularVelocity(float value) {
        bodyinfo.angularVelocity = value;
    }

    /**
     * Returns false if the body is not in the physics simulation
     *
     * An inactive body does not have a transform and cannot be involved in
     * collisions or tunneling.
     *
     * @return false if the body is not in the physics simulation
     */
    public boolean isActive() {
        return bodyinfo.active;
    }

    /**
     * Sets whether this body is in the physics simulation
     *
     * An inactive body does not have a transform and cannot be involved in
     * collisions or tunneling.
     *
     * @param value whether this body is in the physics simulation
     */
    public void setActive(boolean value) {
        bodyinfo.active = value;
    }

    /**
     * Returns true if the body is awake
     *
     * @return true if the body is awake
     */
    public boolean isAwake() {
        return bodyinfo.awake;
    }

    /**
     * Sets whether the body is awake
     *
     * @param value whether the body is awake
     */
    public void setAwake(boolean value) {
        bodyinfo.awake = value;
    }

    /**
     * Returns true if the body is allowed to go to sleep
     *
     * Sleeping bodies are removed the computation, except when there is a collision.
     *
     * @return    true if the body is allowed to go to sleep
     */
    public boolean isSleepingAllowed() {
        return bodyinfo.allowSleep;
    }

    /**
     * Sets whether the body is allowed to go to sleep
     *
     * Sleeping bodies are removed the computation, except when there is a collision.
     *
     * @param value whether the body is allowed to go to sleep
     */
    public void setSleepingAllowed(boolean value) {
        bodyinfo.allowSleep = value;
    }

    /**
     * Returns true if this body is to be treated as a bullet.
     *
     * Dynamic bodies with the bullet flag on will be treated as bullets, meaning that they
     * will not pass through other objects between frames (and will stop at the collision).
     * Non-bullets always pass through other objects in a single frame.
     *
     * All bullets are also continuous, meaning that they will treated as a path.
     *
     * @return true if this body is to be treated as a bullet.
     */
    public boolean isBullet() {
        return bodyinfo.bullet;
    }

    /**
     * Sets whether this body is to be treated as a bullet.
     *
     * Dynamic bodies with the bullet flag on will be treated as bullets, meaning that they
     * will not pass through other objects between frames (and will stop at the collision).
     * Non-bullets always pass through other objects in a single frame.
     *
     * All bullets are also continuous, meaning that they will treated as a path.
     *
     * @param value whether this body is to be treated as a bullet.
     */
    public void setBullet(boolean value) {
        bodyinfo.bullet = value;
    }


    /**
     * Returns whether this object has a fixed rotation around the z-axis
     *
     * @return whether this object has a fixed rotation around the z-axis
     */
    public boolean isFixedRotation() {
        return bodyinfo.fixedRotation;
    }

    /**
     * Sets whether this object has a fixed rotation around the z-axis
     *
     * @param value whether this object has a fixed rotation around the z-axis
     */
    public void setFixedRotation(boolean value) {
        bodyinfo.fixedRotation = value;
    }


    /**
     * Returns the gravity scale, affects this physics object only
     *
     * @return the gravity factor
     */
    public float getGravityScale() {
        return bodyinfo.gravityScale;
    }

    /**
     * Sets the gravity scale, affects this physics object only
     *
     * @param value the gravity factor
     */
    public void setGravityScale(float value) {
        bodyinfo.gravityScale = value;
    }

    /**
     * Returns the linear damping, affects this physics object only
     *
     * Linear damping conceptually uses proportional forces applied
     * against movement (as opposed to a constant force).
     *
     * Because of the way that Box2d uses Euler integration to approximate
     * forces, the linear damping constant is NOT necessarily portable
     * between different timesteps.
     *
     * @return the linear damping
     */
    public float getLinearDamping() {
        return bodyinfo.linearDamping;
    }

    /**
     * Sets the linear damping, affects this physics object only
     *
     * Linear damping conceptually uses proportional forces applied
     * against movement (as opposed to a constant force).
     *
     * Because of the way that Box2d uses Euler integration to approximate
     * forces, the linear damping constant is NOT necessarily portable
     * between different timesteps.
     *
     * @param value the linear damping
     */
    public void setLinearDamping(float value) {
        bodyinfo.linearDamping = value;
    }

    /**
     * Returns the angular damping, affects this physics object only
     *
     * Angular damping conceptually uses proportional forces applied
     * against rotation (as opposed to a constant force).  Adding
     * angular damping is a way to prevent jitter.
     *
     * Because of the way that Box2d uses Euler integration to approximate
     * forces, the angular damping constant is NOT necessarily portable
     * between different timesteps.
     *
     * @return the angular damping
     */
    public float getAngularDamping() {
        return bodyinfo.angularDamping;
    }

    /**
     * Sets the angular damping, affects this physics object only
     *
     * Angular damping conceptually uses proportional forces applied
     * against rotation (as opposed to a constant force).  Adding
     * angular damping is a way to prevent jitter.
     *
     * Because of the way that Box2d uses Euler integration to approximate
     * forces, the angular damping constant is NOT necessarily portable
     * between different timesteps.
     *
     * @param value the angular damping
     */
    public void setAngularDamping(float value) {
        bodyinfo.angularDamping = value;
    }

    /**
     * Completely sets the body state to the state of the given body. This method
     * overwrites all (public) set attributes of the body.
     *
     * @param body the body to use;
     */
    protected void setBodyState(Body body) {
        // Pulls the live body's current state back into the definition, so a body rebuilt from
        // bodyinfo starts where this one left off.
        bodyinfo.type = body.getType();
        bodyinfo.angle = body.getAngle();
        bodyinfo.active = body.isActive();
        bodyinfo.awake = body.isAwake();
        bodyinfo.bullet = body.isBullet();
        bodyinfo.position.set(body.getPosition());
        bodyinfo.linearVelocity.set(body.getLinearVelocity());
        bodyinfo.angularVelocity = body.getAngularVelocity();
        bodyinfo.allowSleep = body.isSleepingAllowed();
        bodyinfo.fixedRotation = body.isFixedRotation();
        bodyinfo.gravityScale = body.getGravityScale();
        bodyinfo.angularDamping = body.getAngularDamping();
        bodyinfo.linearDamping = body.getLinearDamping();
    }

    /**
     * Returns the density of this object
     *
     * @return the density of this object
     */
    public float getDensity() {
        return fixture.density;
    }

    /**
     * Sets the density of this object
     *
     * @param value the density of this object
     */
    public void setDensity(float value) {
        // Lives on the fixture definition, so it only matters when a fixture is created from it.
        // With the mass override on, the override's mass and inertia are used instead of density.
        fixture.density = value;
    }

    /**
     * Returns the friction of this object
     *
     * This value should always be positive.
     *
     * @return the friction of this object
     */
    public float getFriction() {
        return fixture.friction;
    }

    /**
     * Sets the friction of this object
     *
     * This value should always be positive.
     *
     * @param value the friction of this object
     */
    public void setFriction(float value) {
        fixture.friction = value;
    }

    /**
     * Returns the restitution of this object
     *
     * Restitution is how much the object "bounces".
     *
     * @return the restitution of this object
     */
    public float getRestitution() {
        return fixture.restitution;
    }

    /**
     * Sets the restitution of this object
     *
     * This value should always be positive.
     *
     * @param value the restitution of this object
     */
    public void setRestitution(float value) {
        fixture.restitution = value;
    }

    /**
     * Returns true if this object is excluded from collision resolutions
     *
     * @return true if this object is excluded from collision resolutions
     */
    public boolean isSensor() {
        return fixture.isSensor;
    }

    /**
     * Sets whether this object is excluded from collision resolutions
     *
     * @param value whether this object is excluded from collision resolutions
     */
    public void setSensor(boolean value) {
        fixture.isSensor = value;
    }

    /**
     * Returns the filter data (collision bit masks) for this object
     *
     * The collision category represents the collision group that this fixture
     * belongs to (just one). The collision mask is the set of groups this set
     * will collide with.
     *
     * @return the collision filter data for this object
     */
    public Filter getFilterData() {
        // Returns the fixture definition's own Filter, not a copy. Writing to its fields changes
        // this object's filter directly.
        return fixture.filter;
    }

    /**
     * Sets the filter data (collision bit masks) for this object
     *
     * The collision category represents the collision group that this fixture
     * belongs to (just one). The collision mask is the set of groups this set
     * will collide with. A null value restores the default filter.
     *
     * @param value    the filter data for this object
     */
    public void setFilterData(Filter value) {
        // Copies field by field instead of keeping the reference. This way the caller's Filter
        // stays separate, and fixture.filter is never replaced or set to null.
        if (value != null) {
            fixture.filter.categoryBits = value.categoryBits;
            fixture.filter.groupIndex = value.groupIndex;
            fixture.filter.maskBits = value.maskBits;
        } else {
            // Default filter: category bit 0x0001, no group, and mask -1. As a short, -1 has all
            // 16 bits set, so the object collides with every category.
            fixture.filter.categoryBits = 0x0001;
            fixture.filter.groupIndex = 0;
            fixture.filter.maskBits = -1;
        }
    }

    /** Cache object for getCentroid */
    protected Vector2 centroidCache = new Vector2();
    /** Cache object for getScale */
    protected Vector2 scaleCache = new Vector2();
    /** Cache object for transforming (reduce memory allocation) */
    protected Vector2 cache = new Vector2();

    /**
     * Returns a reference to the location of the mass centroid.
     *
     * WARNING: You MUST copy this value before making changes to it.
     *
     * @return a reference to the location of the mass centroid.
     */
    public Vector2 getCentroid() {
        return centroidCache.set(massdata.center);
    }

    /**
     * Sets the location of the mass centroid.
     *
     * @param value a reference to the location of the mass centroid.
     */
    public void setCentroid(Vector2 value) {
        // The first call to any mass setter turns the override on. The other two mass fields keep
        // their current values, so only the value passed in changes.
        if (!masseffect) {
            masseffect = true;
            massdata.I = getInertia();
            massdata.mass = getMass();
        }
        massdata.center.set(value);
    }

    /**
     * Returns the rotational inertia of this physics object
     *
     * This value should always be positive.
     *
     * @return the rotational inertia of this physics object
     */
    public float getInertia() {
        return massdata.I;
    }

    /**
     * Sets the rotational inertia of this physics object
     *
     * This value should always be positive.
     *
     * @param value the rotational inertia of this physics object
     */
    public void setInertia(float value) {
        // Same first-use rule as setCentroid. After this, centroid and mass stay as they were and
        // only inertia takes the new value.
        if (!masseffect) {
            masseffect = true;
            // getCentroid goes through centroidCache, so this call also overwrites any vector a
            // caller got earlier from getCentroid.
            massdata.center.set(getCentroid());
            massdata.mass = getMass();
        }
        massdata.I = value;
    }

    /**
     * Returns the mass of this physics object
     *
     * @return the mass of this physics object
     */
    public float getMass() {
        return massdata.mass;
    }

    /**
     * Sets the mass of this physics object
     *
     * @param value the mass of this physics object
     */
    public void setMass(float value) {
        // Same first-use rule. Centroid and inertia stay as they were, and only the mass is
        // replaced.
        if (!masseffect) {
            masseffect = true;
            massdata.center.set(getCentroid());
            massdata.I = getInertia();
        }
        massdata.mass = value;
    }

    /**
     * Resets the override mass properties.
     *
     * This method turns off the mass override. You can enable it again with setCentroid,
     * setInertia, or setMass.
     */
    public void resetMass() {
        // Only clears the flag. The values in massdata are kept, so a later setter turns the
        // override back on with them.
        masseffect = false;
    }

    /** Override mass data is enabled */
    private boolean masseffect;

    /** A flag used to determine a physics object can be reused. */
    private boolean toRemove;

    /**
     * A flag used to determine whether changes in the world affect this PhysicObject.
     */
    private boolean isDirty;

    /**
     * Returns true if this physics object is to be destroyed.
     *
     * @return true if this physics object is to be destroyed.
     */
    public boolean isRemoved() {
        return toRemove;
    }

    /**
     * Flags this physics object for removal.
     *
     * @param value be destroyed if true.
     */
    public void markRemoved(boolean value) {
        // Only sets the flag. Removal and destruction are left to whoever checks isRemoved.
        toRemove = value;
    }

    /**
     * Gets whether this PhysicObject was affected by changes in the world.
     *
     * @return true if this PhysicObject is dirty
     */
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Flags this physics object as dirty due to an operation on the Box2D world.
     *
     * @param value if this physics object is dirty due to some operation on the physics world.
     */
    public void markDirty(boolean value) { isDirty = value; }


    /**
     * Return the Box2D representation of this physics object.
     *
     * @return the Box2D representation of this physics object.
     */
    public Body getBody() {
        // The base class has no Body and always returns null. Callers must handle null unless a
        // subclass overrides this.
        return null;
    }

    /**
     * Creates a physics body with the default physics properties at the origin.
     */
    protected PhysicsObject() {
        this(0, 0);
    }

    /**
     * Creates a physics body with the default physics properties.
     *
     * @param x the x position of the physics body.
     * @param y the y position of the physics body.
     */
    protected PhysicsObject(float x, float y) {
        // Don't initialize the body yet, only its definition
        toRemove = false;
        // Only definitions are made here. No Body exists until activatePhysics runs with a World.
        bodyinfo = new BodyDef();
        // Defaults: awake, allowed to sleep, normal gravity (scale 1), and dynamic, so the body
        // falls under world gravity unless changed.
        bodyinfo.awake = true;
        bodyinfo.allowSleep = true;
        bodyinfo.gravityScale = 1;
        bodyinfo.position.set(x, y);
        bodyinfo.type = BodyType.DynamicBody;
        // Do not initialize any shapes
        fixture = new FixtureDef();
        // The object starts with no mass override, so the body uses the mass computed from its
        // fixtures.
        masseffect = false;
        massdata = new MassData();
    }

    /**
     * Activates the Box2D Physics object.  The argument is a box2D world.
     *
     * @param world The physics world to which to attach to this object
     * @return true if physics object created without issue, false otherwise
     */
    public abstract boolean activatePhysics(World world);

    /**
     * Deactivates the Box2D Physics object.  The argument is a box2D world that we are remove
     * this object from.
     */
    public abstract void deactivatePhysics(World world);

    /**
     * Updates the object.
     *
     * Does nothing by default.
     *
     * @param delta Number of seconds since last animation frame
     */
    public void update(float delta) {}

    /**
     * Draws the physics object.
     *
     * @param canvas Drawing context
     */
    public abstract void draw(GameCanvas canvas);

    /**
     * Draws statistics about the physics object.
     *
     * @param canvas Drawing context
     */
    public void drawMetrics(GameCanvas canvas) {}

    /**
     * Draws the outline of the physics object.
     *
     * This method is for debugging only.
     *
     * @param canvas Drawing context
     */
    public abstract void drawDebug(GameCanvas canvas);

    /**
     * Adds the physics object to the given JSON object.
     *
     * Only the position is saved.
     *
     * @param json the JSON object to store this physics object.
     */
    public void write(Json json) {
        // Stores only the position, read through getPosition, so it goes through the shared
        // positionCache.
        json.writeValue("position", getPosition());
    }

    /**
     * Reads the physics object from the given JSON object.
     *
     * Does nothing by default.
     *
     * @param json the JSON reader.
     * @param jsonData the JSON dictionary to read.
     */
    public void read(Json json, JsonValue jsonData) {
    }
}
