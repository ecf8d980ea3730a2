package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.cs3152.lab4.object.PhysicsObject;
import edu.nornedor.cs3152.lab4.utils.PooledList;
import edu.nornedor.cs3152.lab4.utils.ScreenListener;

import java.util.Iterator;

/**
 * Abstract class for managing a game world
 *
 * The class is designed so that you can add new game objects to the world at
 * any time.
 */
public abstract class WorldController implements Screen {

	/**
	 * There are three phases to loading content: EMPTY, LOADING, and COMPLETE
	 * See the preLoadContent(), loadContent(), unloadContent() methods for
	 * information on how these states are used.
	 */
	protected enum AssetState {
		/** Content is not currently loaded, and ready to be loaded */
		EMPTY,
		/** Content is loaded, but not fully ready */
		LOADING,
		/** content is both loaded and fully initialized */
		COMPLETE
	};

	/** Track asset loading from one frame to the next */
	private AssetState worldAssetState = AssetState.EMPTY;

	// The asset paths
	/** Earth texture */
	private static String EARTH_FILE = "shared/earthtile.png";
	/** Goal texture */
	private static String GOAL_FILE = "shared/goaldoor.png";
	/** Font file */
	private static String FONT_FILE = "shared/RetroGame.ttf";
	/** Font size */
	private static int FONT_SIZE = 64;

	// Static assets shared among all world objects
	/** Texture asset for earth */
	protected static TextureRegion earthTile;
	/** Texture asset for the goal */
	protected static TextureRegion goalTile;
	/** Font for displaying the victory and failure messages */
	protected static BitmapFont displayFont;
	
	/** Exit code for quitting the game */
	public static final int EXIT_QUIT = 0;
	/** Exit code for advancing to next level */
	public static final int EXIT_NEXT = 1;
	/** Exit code for jumping back to previous level */
	public static final int EXIT_PREV = 2;
	
	/** How many frames after winning/losing do we continue? */
	public static final int EXIT_COUNT = 120;
	
	/** Amount of time for a physics engine step. */
	public static final float WORLD_STEP = 1/60.0f;
	/** Number of velocity iterations for the constrain solvers */
	public static final int WORLD_VELOC = 6;
	/** Number of position iterations for the constrain solvers */
	public static final int WORLD_POSIT = 2;

	/** The default world-to-screen scale */
	protected static final float DEFAULT_SCALE = 50.0f;
	/** Width of the game world in Box2d units */
	protected static final float DEFAULT_WIDTH = 25.6f;
	/** Height of the game world in Box2d units */
	protected static final float DEFAULT_HEIGHT = 14.4f;

	/** Reference to the game canvas */
	protected GameCanvas canvas;
	
	/**
	 * Preloads the assets for this controller.
	 * 
	 * This method should be called in the asset loader at the start of the game.
	 *
	 * @param manager Reference to global asset manager.
	 */
	public void preLoadContent(AssetManager manager) {
		// Assets are queued only from EMPTY, so repeated calls do nothing and each file is queued
		// once.
		if (worldAssetState != AssetState.EMPTY) {
			return;
		}

		// The state moves to LOADING before the manager has finished; loadContent later finishes
		// the job.
		worldAssetState = AssetState.LOADING;
		manager.load(EARTH_FILE, Texture.class);
		manager.load(GOAL_FILE, Texture.class);

		// Load the font
		FreetypeFontLoader.FreeTypeFontLoaderParameter size2Params = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		// The FreeType loader takes the font file from this parameter as well as from the asset
		// key, and builds the font at FONT_SIZE pixels.
		size2Params.fontFileName = FONT_FILE;
		size2Params.fontParameters.size = FONT_SIZE;
		manager.load(FONT_FILE, BitmapFont.class, size2Params);	
	}

	/**
	 * Loads the assets for this controller.
	 * 
	 * To make loading smoother, most loading work should be offloaded to this method.
	 *
	 * @param manager Reference to global asset manager.
	 */
	public void loadContent(AssetManager manager) {
		// This runs only after preLoadContent. It expects the manager to have finished loading by
		// now; any asset not yet loaded leaves its field null.
		if (worldAssetState != AssetState.LOADING) {
			return;
		}

		// The state becomes COMPLETE even when some assets are missing, so each static field may
		// be null.
		worldAssetState = AssetState.COMPLETE;
		if (manager.isLoaded(EARTH_FILE)) {
			Texture texture = manager.get(EARTH_FILE, Texture.class);
			earthTile = new TextureRegion(texture);
			earthTile.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			// Only the earth texture repeats, so it can tile over regions whose texture
			// coordinates go past 1.
			earthTile.getTexture().setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		} else {
			earthTile = null;
		}

		if (manager.isLoaded(GOAL_FILE)) {
			Texture texture = manager.get(GOAL_FILE, Texture.class);
			goalTile = new TextureRegion(texture);
			goalTile.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			goalTile = null;
		}
		
		if (manager.isLoaded(FONT_FILE)) {
			displayFont = manager.get(FONT_FILE, BitmapFont.class);
		} else {
			displayFont = null;
		}

	}

	/**
	 * Unloads the assets for this controller.
	 * 
	 * To conserve memory, it is important to have an effective system for this method.
	 *
	 * @param manager Reference to global asset manager.
	 */
	public void unloadContent(AssetManager manager) {
		// This only unloads after loadContent. The fields are static, so every controller sharing
		// them loses them.
		if (worldAssetState != AssetState.COMPLETE) {
			return;
		}

		worldAssetState = AssetState.EMPTY;
		// Only assets that loadContent found are unloaded, which matches the nulls it set.
		if (earthTile != null) {
			earthTile = null;
			manager.unload(EARTH_FILE);
		}

		if (goalTile != null) {
			goalTile = null;
			manager.unload(GOAL_FILE);
		}
		
		if (displayFont != null) {
			displayFont = null;
			manager.unload(FONT_FILE);
		}
	}

	// Physics constants
	/** The default value of gravity (going down) */
	protected static final float DEFAULT_GRAVITY = -9.8f;

	/** The object collection for any world object. This also includes the level. */
	protected PooledList<PhysicsObject> objects;
	/** The object queue used for efficiently adding new objects */
	protected PooledList<PhysicsObject> addQueue;
	/** Listener that will update the player mode when we are done */
	protected ScreenListener listener;

	/** Reference to the physics world */
	protected World world;
	/** The Box2D bounds of the world */
	protected Rectangle bounds;
	/** The world scale */
	protected Vector2 scale;

	/** Whether or not this game engine is currently active */
	private boolean active;
	/** Whether we have completed this level */
	private boolean complete;
	/** Whether we have failed at this world (and need a reset) */
	private boolean failed;
	/** Whether or not debug mode is active */
	private boolean debug;
	/** How many frames until we exit the world */
	private int countdown;
	
	/** Whether or not this controller is paused. */
	protected boolean paused;
	
	public boolean isDebug() {
		return debug;
	}
	
	public void setDebug(boolean value) {
		debug = value;
	}

	public boolean isComplete() {
		return complete;
	}
	
	/**
	 * Setting true restarts the countdown at EXIT_COUNT (120 frames). Setting false leaves the
	 * countdown as it was.
	 */
	public void setComplete(boolean value) {
		if (value) {
			countdown = EXIT_COUNT;
		}
		complete = value;
	}

	public boolean isFailure() {
		return failed;
	}

	/**
	 * Same countdown as setComplete. If both flags are set, failure wins in draw and postDraw.
	 */
	public void setFailure(boolean value) {
		if (value) {
			countdown = EXIT_COUNT;
		}
		failed = value;
	}
		
	public boolean isActive() {
		return active;
	}

	public GameCanvas getCanvas() {
		return this.canvas;
	}

	public void setCanvas(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Creates and initialize a new instance of the physics controller.
	 * 
	 * This constructor initializes the physics world, and objects lists.
	 */
	protected WorldController() {
		// The default world is 25.6 by 14.4 units at 50 pixels per unit, which is 1280 by 720
		// pixels.
		this(
			new Rectangle(0,0,DEFAULT_WIDTH,DEFAULT_HEIGHT), 
			new Vector2(DEFAULT_SCALE,DEFAULT_SCALE),
			new Vector2(0,DEFAULT_GRAVITY)
		);
	}

	/**
	 * Creates and initialize a new instance of the physics controller.
	 * 
	 * This constructor initializes the physics world, and objects lists.
	 */
	protected WorldController(float width, float height, float scale, float gravity) {
		this(
			new Rectangle(0, 0, width, height),
			new Vector2(scale, scale), 
			new Vector2(0, gravity)
		);
	}

	/**
	 * Creates and initialize a new instance of the physics controller.
	 * 
	 * This constructor initializes the physics world, and objects lists.
	 * 
	 * @param bounds Bound Box2D coordinates
	 * @param scale World-to-screen scaling
	 * @param gravity Gravitational force on this Box2D world
	 * 
	 */
	protected WorldController(Rectangle bounds, Vector2 scale, Vector2 gravity) {
		this.objects = new PooledList<PhysicsObject>();
		this.addQueue = new PooledList<PhysicsObject>();
		
		// The false argument turns off Box2D sleeping, so bodies never sleep.
		this.world = new World(gravity,false);
		// Bounds and scale are copied, so later changes to the caller's objects do not reach this
		// world.
		this.bounds = new Rectangle(bounds);
		this.scale  = new Vector2(scale);
		complete = false;
		failed = false;
		debug  = false;
		active = false;
		// -1 means no countdown is running. postDraw only acts on values of 0 or more.
		countdown = -1;
	}

	/**
	 * Resets the status of the game so that we can play again.
	 */
	public abstract void reset();
	
	/**
	 * Disposes of all (non-static) resources allocated to this class.
	 * 
	 * This method is called when the game is restarted.
	 */
	public void dispose() {
		// Bodies are removed before world.dispose. Afterwards every field is null and the
		// controller cannot be used again.
		for(PhysicsObject obj : objects) {
			obj.deactivatePhysics(world);
		}
		objects.clear();
		addQueue.clear();
		world.dispose();

		objects = null;
		addQueue = null;
		bounds = null;
		scale  = null;
		world  = null;			
		canvas = null;
	}

	/**
	 * Adds a physics object in to the insertion queue.
	 *
	 * Objects on the queue are added just before collision processing.  We do this to
	 * control object creation.
	 *
	 * param obj The object to add
	 */
	public void addQueuedObject(PhysicsObject obj) {
		// This check runs only when assertions are enabled. Otherwise an out-of-bounds object is
		// queued anyway.
		assert inBounds(obj) : "Object is not in bounds";
		addQueue.add(obj);
	}

	/**
	 * Immediately adds the object to the physics world
	 *
	 * param obj The object to add
	 */
	protected void addObject(PhysicsObject obj) {
		assert inBounds(obj) : "Object is not in bounds";
		objects.add(obj);
		obj.activatePhysics(world);
	}

	/**
	 * Returns true if the object is in bounds.
	 * 
	 * This assertion is useful for debugging the physics.
	 * 
	 * @param obj The object to check.
	 * 
	 * @return true if the object is in bounds.
	 */
	public boolean inBounds(PhysicsObject obj) {
		// Both edges are inclusive, and only the object's position is tested, not its extent.
		boolean horiz = (bounds.x <= obj.getX() && obj.getX() <= bounds.x+bounds.width);
		boolean vert  = (bounds.y <= obj.getY() && obj.getY() <= bounds.y+bounds.height);
		return horiz && vert;
	}	
	
	// LIBGDX WORLD CONTROLLER METHODS	
	/**
	 * The core gameplay loop of this world.
	 * 
	 * This method contains the specific update code for this mini-game. It does
	 * not handle collisions, as those are managed by the parent class WorldController.
	 * This method is called after input is read, but before collisions are resolved.
	 * The very last thing that it should do is apply forces to the appropriate objects.
	 * 
	 * @param dt	Number of seconds since last animation frame
	 */
	public abstract void update(float dt);

	/**
	 * The method called to update the game mode.
	 * 
	 * This method contains any code that is not an inherent part of simulation.
	 * This includes creation of new objects as well as the management of the 
	 * game mode.  You can safely override this if you wish, but you need to call
	 * it as part of your update.
	 * 
	 * @param dt	Number of seconds since last animation frame
	 */
	public void preUpdate(float dt) {
		InputController.getInstance().readInput(bounds, scale);
	}

	/**
	 * The method called after objects are updated and collisions are resolved.
	 * 
	 * This method contains any code that is not an inherent part of simulation.
	 * This includes creation of new objects as well as the management of the 
	 * game mode.  You can safely override this if you wish, but you need to call
	 * it as part of your update.  Also, it should almost certainly be the last
	 * thing you do in your subclass update body.
	 * 
	 * @param dt	Number of seconds since last animation frame
	 */
	public void postUpdate(float dt) {
		// Add any objects created by actions
		while (!addQueue.isEmpty()) {
			// Queued objects are activated before the step, so they take part in this frame's
			// simulation.
			addObject(addQueue.poll());
		}

		// Turn the physics engine crank.
		if (!paused) {
			// The step is always a fixed 1/60 s, whatever dt is. While paused, the queue is still
			// drained and objects still update.
			world.step(WORLD_STEP,WORLD_VELOC,WORLD_POSIT);
		}

		// Garbage collect the deleted objects.
		// Note how we use the linked list nodes to delete O(1) in place.
		// This is O(n) without copying.
		Iterator<PooledList<PhysicsObject>.Entry> iterator = objects.entryIterator();
		// Removed objects are deactivated and unlinked in place during the walk. The rest are
		// updated after the physics step.
		while (iterator.hasNext()) {
			PooledList<PhysicsObject>.Entry entry = iterator.next();
			PhysicsObject obj = entry.getValue();
			if (obj.isRemoved()) {
				obj.deactivatePhysics(world);
				entry.remove();
				continue;
			}

			// Note that update is called last!
			obj.update(dt);
		}
	}

	/**
	 * Draw the physics objects to the canvas
	 *
	 * For simple worlds, this method is enough by itself.  It will need to be
	 * overriden if the world needs fancy backgrounds or the like.
	 *
	 * The method draws all objects in the order that they were added.
	 *
	 * @param delta Number of seconds since last animation frame
	 */
	public void draw(float delta) {
		// Draw background unscaled.
		canvas.clear();

		// Draw the objects
		canvas.begin(scale.x, scale.y);
		for(PhysicsObject obj : objects) {
			obj.draw(canvas);
		}
		canvas.end();
		
		// Debug shapes are drawn after the sprites so they appear on top.
		if (debug) {
			canvas.beginShapeRender(scale.x, scale.y);
			for (PhysicsObject obj : objects) {
				obj.drawDebug(canvas);
			}
			canvas.endShapeRender();
		}

		// Final message
		if (complete && !failed) {
			displayFont.setColor(Color.YELLOW);
			// An unscaled begin means the text is placed in screen pixels, not world units.
			canvas.begin(); // DO NOT SCALE
			canvas.drawTextCentered("VICTORY!", displayFont, 0.0f);
			canvas.end();
		} else if (failed) {
			displayFont.setColor(Color.RED);
			canvas.begin(); // DO NOT SCALE
			canvas.drawTextCentered("FAILURE!", displayFont, 0.0f);
			canvas.end();
		}
	}

	/**
	 * The method called to when handling cleanup and window interaction.
	 * 
	 * This method contains any code that is not an inherent part of simulation.
	 * This includes logic for quitting the game or managing exit controls. You can
	 * safely override this if you wish, but you need to call it as part of your 
	 * update.  Also, it should almost certainly be the last thing you do in your
	 * subclass update body.
	 * 
	 * @param delta	Number of seconds since last animation frame
	 */
	public void postDraw(float delta) {
		// With no listener there is no debug toggle, no screen exit and no countdown.
		if (listener == null) {
			return;
		}
		
		// Check for debug toggle.
		if (InputController.getInstance().didDebug()) {
			debug = !debug;
		}

		// Now it is time to maybe switch screens.
		if (InputController.getInstance().didExit()) {
			listener.exitScreen(this, EXIT_QUIT);
		} else if (InputController.getInstance().didAdvance()) {
			listener.exitScreen(this, EXIT_NEXT);
		} else if (InputController.getInstance().didRetreat()) {
			listener.exitScreen(this, EXIT_PREV);
		} else if (countdown > 0) {
			countdown--;
		} else if (countdown == 0) {
			// The countdown is not changed here, so this branch runs again every frame while it
			// stays at 0.
			if (failed) {
				reset();
			} else if (complete) {
				listener.exitScreen(this, EXIT_NEXT);
			}
		}
	}


	/**
	 * Called when the Screen is resized. 
	 *
	 * This can happen at any point during a non-paused state but will never happen 
	 * before a call to show().
	 *
	 * @param width  The new width in pixels
	 * @param height The new height in pixels
	 */
	public void resize(int width, int height) {
		// IGNORE FOR NOW
	}

	/**
	 * Called when the Screen should render itself.
	 * 
	 * If this game mode is active, the game objects are updated and drawn.
	 * It is important that we only quit AFTER a draw.
	 *
	 * @param delta	Number of seconds since last animation frame
	 */
	public void render(float delta) {
		// Nothing runs until show(). The order is input, game logic, physics, drawing, then screen
		// switching, so an exit only happens after a draw.
		if (active) {
			preUpdate(delta);
			update(delta);
			postUpdate(delta);
			draw(delta);
			postDraw(delta);
		}
	}

	/**
	 * Called when the Screen is paused.
	 */
	public void pause() {
		// TODO: Automatically stop when we paused for real
	}

	public void resume() {
		// TODO: Automatically resume when we paused for real
	}

	/**
	 * Called when this screen becomes the current screen for a Game.
	 */
	public void show() {
		// Useless if called in outside animation loop
		active = true;
	}

	/**
	 * Called when this screen is no longer the current screen for a Game.
	 */
	public void hide() {
		// Useless if called in outside animation loop
		active = false;
	}

	/**
	 * Sets the ScreenListener for this mode
	 *
	 * The ScreenListener will respond to requests to quit.
	 */
	public void setScreenListener(ScreenListener listener) {
		this.listener = listener;
	}
}
