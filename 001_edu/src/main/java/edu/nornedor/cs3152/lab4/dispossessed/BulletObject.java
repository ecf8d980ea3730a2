package edu.nornedor.cs3152.lab4.dispossessed;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.lab4.GameCanvas;
import edu.nornedor.cs3152.lab4.object.CircleObject;

/**
 * A single object that may be active or inactive at any time.
 *
 * This is NOT a model class. Bullet information is stored in BulletType, but this class
 * must be used as the view.
 *
 */
public class BulletObject extends CircleObject {

	/** Owner of this bullet */
	private UnitObject owner = null;
	/** Type of the bullet */
	private BulletType type;
	/** Age/lifetime of the bullet (seconds) */
	private float age;

	// Signal for making active or inactive
	private boolean marked_active = false;
	private boolean marked_inactive = false;

	/**
	 * Creates a new bullet with default settings (inactive)
	 */
	public BulletObject() {
		this(BulletType.BASIC,1.0f,1.0f);
	}

	/**
	 * Creates a new bullet of the appropriate type (inactive) with the given texture scaled
	 *
	 * @param type The initial bullet type (to decide proxies/collisions)
	 * @param scalex How much to scale the texture horizontally during creation
	 * @param scaley How much to scale the texture vertically during creation
	 */
	public BulletObject(BulletType type, float scalex, float scaley) {
		// The radius is half the smaller scaled texture side; e.g. a 32x16 texture at scale 2,2
		// gives min(16,8)/2 = 4.
		super(new TextureRegion(type.getTexture()), 0, 0,
				Math.min(type.getTexture().getWidth() / scalex,
						 type.getTexture().getHeight() / scaley) / 2.0f);
		// Bullets start inactive, and the mark only takes effect on the first update.
		markActive(false);

		setBullet(true);
		// Zero gravity scale keeps bullets on a straight line.
		setGravityScale(0);

		// Override settings
		setType(type);
	}

	/**
	 * Updates the object's physics state.
	 *
	 * Updating is used to handle state transitions. All other statuses must
	 * be initialized in one update cycle, and cleared in the next.
	 *
	 * @param dt    Number of seconds since last animation frame
	 */
	@Override
	public void update(float dt) {
		// If both marks are set in one frame, deactivation wins and the pending activation is
		// applied on the following update.
		if (marked_inactive) {
			setActive(false);
			marked_inactive = false;
			// An age of -1 means the bullet is inactive.
			age = -1;
		} else if (marked_active) {
			setActive(true);
			marked_active = false;
			age = 0;
		}

		if (isActive()) {
			super.update(dt);
			age += dt;

			// Expiry is only marked, so the bullet stays active until the next update turns it
			// off.
			if (age > getMaxAge()) {
				markActive(false);
			}
		}
	}

	/**
	 * Draws the physics object.
	 *
	 * @param canvas Drawing context
	 */
	@Override
	public void draw(GameCanvas canvas) {
		if (isActive())
			super.draw(canvas);
	}

	/**
	 * Update object properties to match the current type and size.
	 */
	private void updateProperties() {
		// Set properties of appropriate type
		setDensity(type.getDensity());
		setFriction(type.getFriction());
		setRestitution(type.getRestitution());

		// Use the texture of the current type
		setTexture(new TextureRegion(type.getTexture()));

		// Update the physics shapes
		markDirty(true);
	}

	private void setVelocity(Vector2 vel) {
		setVX(vel.x);
		setVY(vel.y);
	}

	/**
	 * Sets up this bullet for the given owner, position, direction and type,
	 * and marks it to be active.
	 *
	 * Activation takes effect in the next animation frame and not this one.
	 */
	public void allocate(UnitObject owner, float x, float y, float scalex, float scaley, Vector2 dir, BulletType type) {
		setOwner(owner);
		// Radius is a quarter of the smaller scaled texture dimension
		type.setRadius(Math.min(type.getTexture().getWidth() / scalex,
				type.getTexture().getHeight() / scaley) / 2.0f);
		// Halving here gives a quarter of the smaller side, and the result is stored in the shared
		// enum constant, so every bullet of this type gets this radius.
		type.setRadius(type.getRadius() / 2.0f);
		setRadius(type.getRadius());
		markDirty(true);
		setType(type);
		setPosition(x, y);
		// Vector2.nor() normalizes in place, so the caller's direction vector is changed too.
		setVelocity(dir.nor().scl(getSpeed()));
		// The orientation is the direction angle minus a quarter turn; e.g. a direction of (0,1)
		// is pi/2 and gives orientation 0.
		setOrientation(dir.angleRad() - (float)Math.PI / 2);
		setFixedRotation(true);
		markActive(true);
	}

	public float getSpeed() {
		return type.getSpeed();
	}

	public UnitObject getOwner() {
		return owner;
	}

	public void setOwner(UnitObject owner) {
		this.owner = owner;
	}

	public BulletType getType() {
		return type;
	}

	public void setType(BulletType type) {
		this.type = type;
		updateProperties();
	}

	public float getAge() {
		return age;
	}

	public float getMaxAge() {
		return type.getMaxAge();
	}

	/**
	 * Marks this bullet to be active.
	 *
	 * This will take effect in the next animation frame and not this one.
	 *
	 * @param mark_active Whether to make the bullet active.
	 */
	public void markActive(boolean mark_active) {
		// Each call only sets a flag; passing false never clears a pending activation.
		if (mark_active)
			marked_active = true;
		else
			marked_inactive = true;
	}

	public int getDamage() {
		return type.getDamage();
	}
}
