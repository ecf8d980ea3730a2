package edu.nornedor.cs3152.monsterpiece;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cs3152.monsterpiece.controller.RootController;
import edu.nornedor.cs3152.monsterpiece.view.ShaderLibrary;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * The application listener: builds the batch, viewport, assets and shaders, then hands every
 * frame to the RootController.
 */
public class GDXRoot extends ApplicationAdapter {
	public static final int WIDTH = 1100;
	public static final int HEIGHT = 900;

	private SpriteBatch batch;
	private Viewport viewport;
	RootController root;

	@Override
	public void create() {
		batch = new SpriteBatch();
		viewport = new FitViewport(WIDTH, HEIGHT);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		AssetDirectory assets = new AssetDirectory("assets.json");
		ShaderLibrary.init();
		root = new RootController(assets, viewport, batch);
	}

	@Override
	public void render() {
		ScreenUtils.clear(0, 0, 0, 1);
		viewport.apply();
		batch.setProjectionMatrix(viewport.getCamera().combined);
		root.draw();
	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height, true);
	}

	@Override
	public void dispose() {
		// The settings put since the last flush (volumes, movement and whack choices) are kept
		root.prefs.flush();
		ShaderLibrary.dispose();
		batch.dispose();
	}
}
