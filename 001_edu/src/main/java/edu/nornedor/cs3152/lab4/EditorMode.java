package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;

import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorld;
import edu.nornedor.cs3152.lab4.dispossessed.GhostUnit;
import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;
import edu.nornedor.cs3152.lab4.dispossessed.UnitType;
import edu.nornedor.cs3152.lab4.object.BoxObject;
import edu.nornedor.cs3152.lab4.utils.DispossessedUtils;
import edu.nornedor.cs3152.lab4.utils.FilmStrip;
import edu.nornedor.cs3152.lab4.utils.ScreenListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The level editor. The mouse points at a cell of the grid: a left click places a unit of the
 * chosen type there and a right click removes the unit under it; L places an object of the chosen
 * kind the size of the cursor and K removes the one under it. ESC goes back to the menu. The
 * EditorAdjuster window chooses the rest and saves and loads the level.
 */
public class EditorMode implements Screen {
	/** Pixels per world unit */
	private static final float SCALE = 50.0f;

	private final GameCanvas canvas;
	private ScreenListener listener;
	private EditorAdjuster adjuster;
	/** The level being edited */
	DispossessedWorld d_world;
	private UnitType type = UnitType.HUNTER;
	private String objectType = "Wall";
	private String wallTexture = "dispossessed/textures/wall.png";
	private String filename = "level";
	private int subdivisions = 1;
	private int cursorWidth = 1;
	private int cursorHeight = 1;
	private int filmWidth = 1;
	private int filmHeight = 1;
	private boolean addWallPrevious;
	private boolean removeWallPrevious;
	private boolean active;
	private final Vector2 cursor = new Vector2();

	public EditorMode(GameCanvas canvas, AssetManager manager) {
		this.canvas = canvas;
	}

	public void preLoadContent(AssetManager manager) {
		UnitObject.PreLoadContent(manager);
		for (UnitType unit : UnitType.values()) {
			unit.PreLoadContent(manager);
		}
		DispossessedUtils.preLoadContent(manager);
	}

	public void loadContent(AssetManager manager) {
		UnitObject.LoadContent(manager);
		for (UnitType unit : UnitType.values()) {
			unit.LoadContent(manager);
		}
		DispossessedUtils.loadContent(manager);
	}

	public void unloadContent(AssetManager manager) {
		UnitObject.UnloadContent(manager);
		for (UnitType unit : UnitType.values()) {
			unit.UnloadContent(manager);
		}
		DispossessedUtils.unloadContent(manager);
	}

	public void setScreenListener(ScreenListener listener) {
		this.listener = listener;
	}

	/** Starts a new level of the default size with the ghost in it */
	public void init() {
		d_world = new DispossessedWorld();
		d_world.getDimensions().set(25.6f, 14.4f);
		GhostUnit ghost = new GhostUnit(2, 7.2f);
		ghost.setRadiusByScale(SCALE, SCALE);
		d_world.addUnit(ghost);
		d_world.setTargetKills(-1);
	}

	/** Joins the window: it lists the wall textures and shows the target kills */
	public void setAdjuster(EditorAdjuster adjuster) {
		this.adjuster = adjuster;
		List<String> textures = new ArrayList<>();
		for (String path : DispossessedUtils.texturePaths) {
			if (path.startsWith("dispossessed/textures/")) {
				textures.add(path);
			}
		}
		adjuster.updateTextures(textures.toArray(new String[0]));
		adjuster.setTargetKills(d_world.getTargetKills());
	}

	public void setType(UnitType type) {
		this.type = type;
	}

	/** One of Wall, Door, Background and Foreground */
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public void setWallTexture(String path) {
		wallTexture = path;
	}

	public void setBounds(float width, float height) {
		d_world.getDimensions().set(width, height);
	}

	/** Grid cells per world unit */
	public void setSubdivisions(int subdivisions) {
		this.subdivisions = subdivisions;
	}

	/** The size, in grid cells, of the objects the cursor places */
	public void setCursorSize(int width, int height) {
		cursorWidth = width;
		cursorHeight = height;
	}

	/** The columns and rows of frames in the wall texture; the cursor shows the first frame */
	public void setFilmStripSize(int width, int height) {
		filmWidth = width;
		filmHeight = height;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** Writes the level to new_levels/(filename).json */
	public void saveLevel() {
		d_world.serializeToFile(filename);
	}

	/** Replaces the level being edited with the level file at the path, once that has been read */
	public void loadLevel(String path) {
		DispossessedWorld level = new DispossessedWorld(null);
		level.read(new Json(), new JsonReader().parse(Gdx.files.absolute(path)));
		d_world = level;
		for (UnitObject unit : d_world.getUnits()) {
			unit.setRadiusByScale(SCALE, SCALE);
		}
		if (adjuster != null) {
			adjuster.setTargetKills(d_world.getTargetKills());
		}
	}

	/** The objects of the level of the kind the editor places */
	private List<BoxObject> objects() {
		switch (objectType) {
		case "Door":
			return d_world.getDoors();
		case "Background":
			return d_world.getBackgrounds();
		case "Foreground":
			return d_world.getForegrounds();
		default:
			return d_world.getWalls();
		}
	}

	private float cell() {
		return 1.0f / subdivisions;
	}

	private void update() {
		InputController input = InputController.getInstance();
		input.readInput(new Rectangle(0, 0, canvas.getWidth() / SCALE, canvas.getHeight() / SCALE), new Vector2(SCALE, SCALE));
		if (input.didMenu()) {
			listener.exitScreen(this, 0);
			return;
		}
		if (adjuster != null) {
			d_world.setTargetKills(adjuster.getTargetKills());
		}
		cursor.set(input.getCrossHair());
		// The cell under the mouse
		float cx = (float) Math.floor(cursor.x / cell()) * cell();
		float cy = (float) Math.floor(cursor.y / cell()) * cell();

		if (input.didPrimaryNoPrev()) {
			UnitObject unit = type == UnitType.GHOST ? new GhostUnit() : new UnitObject(type);
			unit.setRadiusByScale(SCALE, SCALE);
			unit.setPosition(cx + cell() / 2, cy + cell() / 2);
			d_world.addUnit(unit);
		}
		if (input.didSecondary()) {
			for (UnitObject unit : d_world.getUnits()) {
				if (!unit.isGhost() && unit.getPosition().dst(cursor) <= unit.getRadius()) {
					d_world.removeUnit(unit);
					break;
				}
			}
		}
		if (input.didAddWall() && !addWallPrevious) {
			BoxObject box = new BoxObject();
			box.setDimension(cursorWidth * cell(), cursorHeight * cell());
			box.setPosition(cx + box.getWidth() / 2, cy + box.getHeight() / 2);
			box.setTexturePath(wallTexture);
			objects().add(box);
		}
		if (input.didRemoveWall() && !removeWallPrevious) {
			for (BoxObject box : objects()) {
				if (Math.abs(box.getX() - cursor.x) <= box.getWidth() / 2 && Math.abs(box.getY() - cursor.y) <= box.getHeight() / 2) {
					objects().remove(box);
					break;
				}
			}
		}
		addWallPrevious = input.didAddWall();
		removeWallPrevious = input.didRemoveWall();
	}

	private void draw() {
		canvas.clear();
		canvas.begin(SCALE, SCALE);
		for (BoxObject box : d_world.getBackgrounds()) {
			box.draw(canvas);
		}
		for (BoxObject box : d_world.getWalls()) {
			box.draw(canvas);
		}
		for (BoxObject box : d_world.getDoors()) {
			box.draw(canvas);
		}
		for (UnitObject unit : d_world.getUnits()) {
			unit.draw(canvas);
		}
		for (BoxObject box : d_world.getForegrounds()) {
			box.draw(canvas);
		}
		// The cursor shows what L would place
		Texture image = DispossessedUtils.getTexture(wallTexture);
		if (image != null) {
			FilmStrip frame = new FilmStrip(image, filmHeight, filmWidth, filmWidth * filmHeight);
			float x = (float) Math.floor(cursor.x / cell()) * cell();
			float y = (float) Math.floor(cursor.y / cell()) * cell();
			canvas.draw(frame, new Color(1, 1, 1, 0.5f), 0, 0, x, y, 0,
					cursorWidth * cell() / frame.getRegionWidth(), cursorHeight * cell() / frame.getRegionHeight());
		}
		canvas.end();
	}

	@Override
	public void render(float delta) {
		if (active) {
			update();
			draw();
		}
	}

	@Override
	public void show() {
		active = true;
	}

	@Override
	public void hide() {
		active = false;
		if (adjuster != null) {
			adjuster.setVisible(false);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
