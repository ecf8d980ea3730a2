package edu.nornedor.cs3152.lab4.object;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

/**
 * A physics object of one textured shape. While it is active in a world its state lives in its
 * Box2D body, and the getters and setters read and write the body; otherwise they keep to the
 * definitions in PhysicsObject.
 */
public abstract class SimpleObject extends PhysicsObject {
	/** The live body, or null while not in a world */
	protected Body body;
	/** The shape's fixture on the body */
	protected Fixture geometry;
	/** The image drawn for the object */
	protected TextureRegion texture;
	/** The texture point, in pixels, placed at the object's position */
	protected Vector2 origin = new Vector2();
	/** World units per texture pixel */
	protected Vector2 drawScale = new Vector2(1, 1);

	protected SimpleObject(float x, float y) {
		super(x, y);
	}

	/** Sets the shape of the fixture definition */
	protected abstract void createShape();

	@Override
	public Body getBody() {
		return body;
	}

	public TextureRegion getTexture() {
		return texture;
	}

	/** Sets the image, with its origin at its center */
	public void setTexture(TextureRegion value) {
		texture = value;
		origin.set(value.getRegionWidth() / 2.0f, value.getRegionHeight() / 2.0f);
	}

	@Override
	public boolean activatePhysics(World world) {
		body = world.createBody(bodyinfo);
		body.setUserData(this);
		createFixture();
		return true;
	}

	@Override
	public void deactivatePhysics(World world) {
		if (body != null) {
			setBodyState(body);
			world.destroyBody(body);
			body = null;
			geometry = null;
		}
	}

	/** Replaces the shape's fixture with one made from the current definitions */
	protected void createFixture() {
		if (geometry != null) {
			body.destroyFixture(geometry);
		}
		createShape();
		geometry = body.createFixture(fixture);
		markDirty(false);
	}

	/** Rebuilds the fixture of an object marked dirty */
	@Override
	public void update(float delta) {
		if (body != null && isDirty()) {
			createFixture();
		}
	}

	@Override
	public Vector2 getPosition() {
		return body == null ? super.getPosition() : positionCache.set(body.getPosition());
	}

	@Override
	public void setPosition(Vector2 value) {
		setPosition(value.x, value.y);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		if (body != null) {
			body.setTransform(x, y, body.getAngle());
		}
	}

	@Override
	public float getX() {
		return body == null ? super.getX() : body.getPosition().x;
	}

	@Override
	public float getY() {
		return body == null ? super.getY() : body.getPosition().y;
	}

	@Override
	public float getOrientation() {
		return body == null ? super.getOrientation() : body.getAngle();
	}

	@Override
	public void setOrientation(float value) {
		super.setOrientation(value);
		if (body != null) {
			body.setTransform(body.getPosition(), value);
		}
	}

	@Override
	public Vector2 getLinearVelocity() {
		return body == null ? super.getLinearVelocity() : velocityCache.set(body.getLinearVelocity());
	}

	@Override
	public void setLinearVelocity(Vector2 value) {
		super.setLinearVelocity(value);
		if (body != null) {
			body.setLinearVelocity(value);
		}
	}

	@Override
	public float getVX() {
		return getLinearVelocity().x;
	}

	@Override
	public void setVX(float value) {
		setLinearVelocity(getLinearVelocity().set(value, getVY()));
	}

	@Override
	public float getVY() {
		return getLinearVelocity().y;
	}

	@Override
	public void setVY(float value) {
		setLinearVelocity(getLinearVelocity().set(getVX(), value));
	}

	@Override
	public boolean isActive() {
		return body == null ? super.isActive() : body.isActive();
	}

	@Override
	public void setActive(boolean value) {
		super.setActive(value);
		if (body != null) {
			body.setActive(value);
		}
	}

	@Override
	public void setBodyType(BodyDef.BodyType value) {
		super.setBodyType(value);
		if (body != null) {
			body.setType(value);
		}
	}

	@Override
	public void setBullet(boolean value) {
		super.setBullet(value);
		if (body != null) {
			body.setBullet(value);
		}
	}

	@Override
	public void setFixedRotation(boolean value) {
		super.setFixedRotation(value);
		if (body != null) {
			body.setFixedRotation(value);
		}
	}

	@Override
	public boolean isSensor() {
		return geometry == null ? super.isSensor() : geometry.isSensor();
	}

	@Override
	public void setSensor(boolean value) {
		super.setSensor(value);
		if (geometry != null) {
			geometry.setSensor(value);
		}
	}

	@Override
	public float getMass() {
		return body == null ? super.getMass() : body.getMass();
	}
}
