package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

/**
 * The drawing surface of the game. Between begin() and end() it draws in window pixels; between
 * begin(sx, sy) and end() in world units, sx by sy pixels each. Angles are in radians.
 */
public class GameCanvas {
	/** How sprites are blended with what is behind them */
	public enum BlendState {
		/** Textures whose colors already carry their alpha */
		ALPHA_BLEND,
		/** Textures whose colors do not carry their alpha */
		NO_PREMULT,
		/** Colors are added */
		ADDITIVE
	}

	private final SpriteBatch spriteBatch;
	private final ShapeRenderer shapeRenderer;
	private final OrthographicCamera camera;
	private final Matrix4 global = new Matrix4();
	private final GlyphLayout layout = new GlyphLayout();
	/** The whole of a texture, reused by every texture draw */
	private final TextureRegion whole = new TextureRegion();
	private BlendState blend = BlendState.NO_PREMULT;

	public GameCanvas() {
		spriteBatch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		camera = new OrthographicCamera(getWidth(), getHeight());
		resize();
	}

	public int getWidth() {
		return Gdx.graphics.getWidth();
	}

	public int getHeight() {
		return Gdx.graphics.getHeight();
	}

	/** Fits the camera to the window, with the origin at the bottom left */
	public void resize() {
		camera.setToOrtho(false, getWidth(), getHeight());
	}

	public void setBlendState(BlendState state) {
		blend = state;
		switch (state) {
		case ALPHA_BLEND:
			spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case ADDITIVE:
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			break;
		default:
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	public BlendState getBlendState() {
		return blend;
	}

	public void clear() {
		Gdx.gl.glClearColor(0.39f, 0.58f, 0.93f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	/** Starts drawing in window pixels */
	public void begin() {
		begin(1, 1);
	}

	/** Starts drawing in world units of sx by sy pixels */
	public void begin(float sx, float sy) {
		global.set(camera.combined).scale(sx, sy, 1);
		spriteBatch.setProjectionMatrix(global);
		spriteBatch.begin();
	}

	public void end() {
		spriteBatch.end();
	}

	/** Draws the texture unscaled with its bottom left corner at (x, y) */
	public void draw(Texture image, float x, float y) {
		spriteBatch.setColor(Color.WHITE);
		spriteBatch.draw(image, x, y);
	}

	/**
	 * Draws the texture tinted, with its origin (ox, oy) in texture pixels placed at (x, y),
	 * rotated by angle and scaled by (sx, sy).
	 */
	public void draw(Texture image, Color tint, float ox, float oy, float x, float y, float angle, float sx, float sy) {
		whole.setRegion(image);
		draw(whole, tint, ox, oy, x, y, angle, sx, sy);
	}

	/** Draws the region as the texture above */
	public void draw(TextureRegion region, Color tint, float ox, float oy, float x, float y, float angle, float sx, float sy) {
		spriteBatch.setColor(tint);
		spriteBatch.draw(region, x - ox, y - oy, ox, oy, region.getRegionWidth(), region.getRegionHeight(),
				sx, sy, (float) Math.toDegrees(angle));
	}

	/** Draws the text centered in the window, moved up by offset pixels */
	public void drawTextCentered(String text, BitmapFont font, float offset) {
		layout.setText(font, text);
		font.draw(spriteBatch, layout, (getWidth() - layout.width) / 2, (getHeight() + layout.height) / 2 + offset);
	}

	/** Draws the text centered at (x, y) */
	public void drawText(String text, BitmapFont font, float x, float y) {
		layout.setText(font, text);
		font.draw(spriteBatch, layout, x - layout.width / 2, y + layout.height / 2);
	}

	/** Starts drawing outlines in world units of sx by sy pixels */
	public void beginShapeRender(float sx, float sy) {
		global.set(camera.combined).scale(sx, sy, 1);
		shapeRenderer.setProjectionMatrix(global);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
	}

	public void endShapeRender() {
		shapeRenderer.end();
	}

	/** Outlines a circle about (x, y) */
	public void drawCircle(Color color, float x, float y, float radius) {
		shapeRenderer.setColor(color);
		shapeRenderer.circle(x, y, radius, 24);
	}

	/** Outlines the polygon of the given corners, turned by angle about (x, y) and moved there */
	public void drawPolygon(Color color, Vector2[] corners, float x, float y, float angle) {
		shapeRenderer.setColor(color);
		Vector2 a = new Vector2();
		Vector2 b = new Vector2();
		for (int i = 0; i < corners.length; i++) {
			a.set(corners[i]).rotateRad(angle).add(x, y);
			b.set(corners[(i + 1) % corners.length]).rotateRad(angle).add(x, y);
			shapeRenderer.line(a, b);
		}
	}

	public void dispose() {
		spriteBatch.dispose();
		shapeRenderer.dispose();
	}
}
