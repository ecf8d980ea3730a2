/*
 * A static, axis-sized rectangle that the level file fills in with a center, a dimension and a
 * texture path. It keeps a Box2D box shape in step with its size and stretches its texture over
 * that size. Resizing marks the object dirty, so a live body rebuilds its fixture on its next
 * update.
 */
package edu.nornedor.cs3152.lab4.object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cs3152.lab4.GameCanvas;
import edu.nornedor.cs3152.lab4.utils.DispossessedUtils;

/**
 * A static rectangle of the level: a wall, door, background or foreground, drawn with its
 * texture stretched over it. In the level file it is its position (its center), its dimension
 * and the path of its texture.
 */
public class BoxObject extends SimpleObject {
	/**
	 * Box2D takes half-extents, so a 2 x 1 box is set as 1 and 0.5.
	 */
	private final PolygonShape shape = new PolygonShape();
	private final Vector2 dimension = new Vector2();
	private String texturePath;

	public BoxObject() {
		super(0, 0);
		setBodyType(BodyDef.BodyType.StaticBody);
		setDimension(1, 1);
	}

	public float getWidth() {
		return dimension.x;
	}

	public float getHeight() {
		return dimension.y;
	}

	public void setDimension(float width, float height) {
		dimension.set(width, height);
		shape.setAsBox(width / 2, height / 2);
		// The texture is refitted to the new size before the object is marked dirty.
		fitTexture();
		markDirty(true);
	}

	public String getTexturePath() {
		return texturePath;
	}

	/** Draws the box with the loaded texture of this path */
	public void setTexturePath(String path) {
		texturePath = path;
		Texture image = DispossessedUtils.getTexture(path);
		// If no texture is loaded for the path, the previous texture, if any, stays in use.
		if (image != null) {
			setTexture(new TextureRegion(image));
			fitTexture();
		}
	}

	private void fitTexture() {
		if (texture != null) {
			// World units per texture pixel: a box 4 units wide with a 128-pixel-wide texture
			// gives 1/32.
			drawScale.set(dimension.x / texture.getRegionWidth(), dimension.y / texture.getRegionHeight());
		}
	}

	@Override
	protected void createShape() {
		fixture.shape = shape;
	}

	@Override
	public void draw(GameCanvas canvas) {
		if (texture != null) {
			canvas.draw(texture, Color.WHITE, origin.x, origin.y, getX(), getY(), getOrientation(), drawScale.x, drawScale.y);
		}
	}

	@Override
	public void drawDebug(GameCanvas canvas) {
		float w = dimension.x / 2;
		float h = dimension.y / 2;
		canvas.drawPolygon(Color.YELLOW, new Vector2[] {new Vector2(-w, -h), new Vector2(w, -h), new Vector2(w, h), new Vector2(-w, h)},
				getX(), getY(), getOrientation());
	}

	@Override
	public void write(Json json) {
		super.write(json);
		json.writeValue("dimension", dimension);
		json.writeValue("texture", texturePath);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// Position and dimension share one cache vector, so the position is applied before the
		// dimension is read into it.
		setPosition(DispossessedUtils.readVector2(cache, jsonData.get("position")));
		Vector2 size = DispossessedUtils.readVector2(cache, jsonData.get("dimension"));
		setDimension(size.x, size.y);
		// A missing `"texture"` key gives a null path.
		setTexturePath(jsonData.getString("texture", null));
	}
}
