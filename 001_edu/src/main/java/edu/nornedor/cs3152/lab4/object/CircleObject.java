package edu.nornedor.cs3152.lab4.object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.CircleShape;

import edu.nornedor.cs3152.lab4.GameCanvas;

/**
 * A physics object shaped as a circle, drawn with its texture fitted to the circle.
 */
public class CircleObject extends SimpleObject {
	private final CircleShape shape = new CircleShape();

	public CircleObject(TextureRegion texture, float x, float y, float radius) {
		super(x, y);
		setTexture(texture);
		setRadius(radius);
		drawScale.set(2 * radius / texture.getRegionWidth(), 2 * radius / texture.getRegionHeight());
	}

	public float getRadius() {
		return shape.getRadius();
	}

	/** A new radius reaches a live body once the object is marked dirty and updated */
	public void setRadius(float value) {
		shape.setRadius(value);
	}

	@Override
	protected void createShape() {
		fixture.shape = shape;
	}

	@Override
	public void draw(GameCanvas canvas) {
		canvas.draw(texture, Color.WHITE, origin.x, origin.y, getX(), getY(), getOrientation(), drawScale.x, drawScale.y);
	}

	@Override
	public void drawDebug(GameCanvas canvas) {
		canvas.drawCircle(Color.YELLOW, getX(), getY(), getRadius());
	}
}
