/*
 * Runs one level of the game from a JSON file until the player wins, loses, pauses or resets.
 * `loadLevel` tears down any previous level's physics objects and world. It then reads the new
 * level into a `DispossessedWorld`, registers its units, walls, doors and bullets as physics
 * objects, and builds the path-finding graph that enemy patrols and `UnitState` use. Each `update`
 * reads input, steers the active unit (the ghost or the unit it possesses) and handles possession.
 * It then runs the enemies' state machines, removes dead units and checks the win and lose
 * conditions. `draw` paints the world layers, then the HUD. A level must be loaded before `update`
 * or `draw`, since both read `d_world` without a null check.
 */
package edu.nornedor.cs3152.lab4.dispossessed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;

import edu.nornedor.cs3152.lab4.AudioController;
import edu.nornedor.cs3152.lab4.InputController;
import edu.nornedor.cs3152.lab4.WorldController;
import edu.nornedor.cs3152.lab4.ai.UnitState;
import edu.nornedor.cs3152.lab4.ai.WorldGraph;
import edu.nornedor.cs3152.lab4.object.BoxObject;
import edu.nornedor.cs3152.lab4.object.PhysicsObject;
import edu.nornedor.cs3152.lab4.utils.DispossessedUtils;

/**
 * The game: the ghost and the unit it possesses against the enemy units of one level.
 *
 * Exit codes to the listener: -1 the ghost died, -2 pause (ESC), -3 the level is won, besides
 * those of WorldController.postDraw.
 */
public class DispossessedWorldController extends WorldController {
	/** Exit code when the ghost dies */
	public static final int EXIT_LOSE = -1;
	/** Exit code when ESC pauses the game */
	public static final int EXIT_PAUSE = -2;
	/** Exit code when the level is won */
	public static final int EXIT_WIN = -3;
	/** Where the levels named by GDXRoot are */
	private static final String LEVEL_FOLDER = "dispossessed/levels/";
	/** Side of a path finding cell, in world units */
	private static final float CELL_SIZE = 0.5f;
	/** Ectoplasm the free ghost regains per second */
	private static final float ECTOPLASM_PER_SECOND = 1;
	/** Impulse of the ghost's dash */
	private static final float DASH_IMPULSE = 1.5f;

	private DispossessedWorld d_world;
	private AudioController audio;
	private String levelName;
	/**
	 * Kept here so each newly loaded level gives its new ghost the same possession radius.
	 */
	private float possessionRange = GhostUnit.POSSESSION_RANGE;
	/**
	 * Reset to zero per level; only enemy deaths add to it, and it is compared with the level's
	 * target kills.
	 */
	private int kills;
	/**
	 * Seconds of free-ghost time not yet turned into ectoplasm; the fraction carries over between
	 * frames.
	 */
	private float ectoplasmTime;
	private final Vector2 crosshair = new Vector2();
	/**
	 * Scratch vector reused for forces and impulses, so its contents are only meaningful within
	 * one step of `update`.
	 */
	private final Vector2 cache = new Vector2();

	public DispossessedWorldController() {
		super(new Rectangle(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT), new Vector2(DEFAULT_SCALE, DEFAULT_SCALE), new Vector2());
	}

	@Override
	public void preLoadContent(AssetManager manager) {
		super.preLoadContent(manager);
		UnitObject.PreLoadContent(manager);
		for (UnitType type : UnitType.values()) {
			type.PreLoadContent(manager);
		}
		for (BulletType type : BulletType.values()) {
			type.PreLoadContent(manager);
		}
		DispossessedUtils.preLoadContent(manager);
	}

	@Override
	public void loadContent(AssetManager manager) {
		super.loadContent(manager);
		UnitObject.LoadContent(manager);
		for (UnitType type : UnitType.values()) {
			type.LoadContent(manager);
		}
		for (BulletType type : BulletType.values()) {
			type.LoadContent(manager);
		}
		DispossessedUtils.loadContent(manager);
	}

	@Override
	public void unloadContent(AssetManager manager) {
		super.unloadContent(manager);
		UnitObject.UnloadContent(manager);
		for (UnitType type : UnitType.values()) {
			type.UnloadContent(manager);
		}
		for (BulletType type : BulletType.values()) {
			type.UnloadContent(manager);
		}
		DispossessedUtils.unloadContent(manager);
	}

	public DispossessedWorld getDWorld() {
		return d_world;
	}

	public void setHardMode(boolean value) {
		UnitObject.setHardMode(value);
	}

	public void setAudio(AudioController audio) {
		this.audio = audio;
	}

	/** Sets the radius of the ghost's possession circle, now and in later levels */
	public void setPossessionRange(float value) {
		possessionRange = value;
		// Without a ghost that has a live body, the value is only stored and takes effect at the
		// next `loadLevel`.
		if (d_world != null && d_world.getGhost() != null && d_world.getGhost().getBody() != null) {
			d_world.getGhost().setPossessionRadius(value);
		}
	}

	/** Loads the named level of the level folder, replacing the one being played */
	public void loadLevel(String name) {
		levelName = name;
		// The file comes from the level folder by name; for a name `"x"` it reads
		// `dispossessed/levels/x.json`.
		loadLevel(new DispossessedWorld(null), Gdx.files.internal(LEVEL_FOLDER + name + ".json").readString());
	}

	/** Replaces the level being played with the one in the JSON text */
	void loadLevel(DispossessedWorld level, String text) {
		// Each old object is deactivated before the old Box2D world is disposed, so its body is
		// destroyed while that world still exists.
		if (d_world != null) {
			for (PhysicsObject obj : objects) {
				obj.deactivatePhysics(world);
			}
			objects.clear();
			addQueue.clear();
			world.dispose();
		}
		// Discards telegrams still queued for the old level's units, so none reach the new level.
		MessageManager.getInstance().clear();
		level.read(new Json(), new JsonReader().parse(text));
		d_world = level;
		world = d_world.getWorld();
		world.setContactListener(new CollisionController(d_world, this));
		bounds.set(0, 0, d_world.getDimensions().x, d_world.getDimensions().y);
		setComplete(false);
		setFailure(false);
		kills = 0;

		// The level must hold a ghost unit, since the ghost is used right after this loop.
		for (UnitObject unit : d_world.getUnits()) {
			unit.setRadiusByScale(scale.x, scale.y);
			if (unit.isGhost()) {
				d_world.setGhost((GhostUnit) unit);
				d_world.setActiveUnit(unit);
			} else if (unit.isEnemy() && UnitObject.isHardMode()) {
				// In hard mode each enemy starts above its normal maximum; the `int` cast
				// truncates the buffed value toward zero.
				unit.setHitpoints((int) (unit.getMaxHitpoints() * UnitObject.MAX_HP_BUFF));
			}
			addObject(unit);
		}
		d_world.getGhost().setTangibility(true);
		d_world.getGhost().setPossessionRadius(possessionRange);
		for (BoxObject wall : d_world.getWalls()) {
			addObject(wall);
		}
		for (BoxObject door : d_world.getDoors()) {
			addObject(door);
		}
		// A fresh bullet queue is built at the current scale, and its bullets join the physics
		// objects like any other object.
		d_world.setBullets(new BulletQueue(scale.x, scale.y));
		for (BulletObject bullet : d_world.getBullets().getAll()) {
			addObject(bullet);
		}

		// The graph is built after the walls and units are in place; patrol points become graph
		// cells only once the graph exists.
		WorldGraph graph = new WorldGraph(d_world, CELL_SIZE);
		d_world.setGraph(graph);
		for (UnitObject unit : d_world.getUnits()) {
			for (Vector2 point : unit.ai.patrolPathPositions) {
				unit.ai.getPatrolPath().add(graph.getNodeByPosition(point.x, point.y));
			}
		}
		// Runs last so the unit states see the finished world, units and graph.
		UnitState.init(d_world);
		if (audio != null) {
			audio.changeMusic(d_world.getMusic());
		}
	}

	/** Plays the level again from its start */
	@Override
	public void reset() {
		loadLevel(levelName);
	}

	/** Takes hitpoints from the unit; at none it dies, or, for a captive, is freed */
	public void inflictDamage(UnitObject unit, int amount) {
		// A unit already at zero is ignored, so it cannot die twice or be counted twice as a kill.
		if (unit.getHitpoints() <= 0) {
			return;
		}
		// Clamped at zero: 3 hitpoints taking 5 damage leaves 0, not -2.
		unit.setHitpoints(Math.max(0, unit.getHitpoints() - amount));
		unit.setDamagedBlinkTimeLeftToMax();
		if (unit.getHitpoints() > 0) {
			return;
		}
		// A captive at zero hitpoints is set to `STANDING` instead of dying.
		if (unit.getType() == UnitType.CAPTIVE) {
			unit.setActionState(UnitObject.ActionState.STANDING);
		} else if (unit.isGhost()) {
			// The ghost's death only sets failure; the end of `update` reports `EXIT_LOSE`.
			setFailure(true);
		} else {
			unit.setActionState(UnitObject.ActionState.DYING);
			unit.setTangibility(false);
			if (unit.isEnemy()) {
				kills++;
			}
			if (audio != null) {
				if (unit.getType() == UnitType.HUNTER) {
					audio.playGHDeathSound();
				} else {
					audio.playExplosionSound();
				}
			}
		}
	}

	/** A bullet hit a unit */
	public void unitHit() {
		if (audio != null) {
			audio.playHitSound();
		}
	}

	/** Clears the unit the crosshair picked for possession */
	public void unhighlight() {
		UnitObject unit = d_world.getHighlightedUnit();
		if (unit != null) {
			// Restores the tint the unit had before highlighting, depending on whether it is
			// possessed.
			unit.setTint(unit.isPossessed() ? UnitObject.SELECTED_COLOR : UnitObject.UNSELECTED_COLOR);
			d_world.setHighlightedUnit(null);
		}
	}

	/** The ghost takes the unit over, paying its ectoplasm */
	private void possess(UnitObject unit) {
		GhostUnit ghost = d_world.getGhost();
		// The caller has already checked that the ghost's ectoplasm covers the cost.
		ghost.subEctoplasm(unit.getEctoplasmCost());
		unhighlight();
		unit.setPossessed(true);
		unit.setTint(UnitObject.SELECTED_COLOR);
		// Clears the AI's firing flag so it does not carry on once the player controls the unit.
		unit.ai.setFiring(false);
		d_world.setActiveUnit(unit);
		// While riding a unit the ghost is hidden and intangible; `update` keeps moving it to the
		// unit's position.
		ghost.setInvisible(true);
		ghost.setTangibility(false);
		if (audio != null) {
			audio.playPossessSound();
		}
	}

	/** The ghost leaves the unit it possesses, which goes back to its own mind */
	private void dispossess() {
		GhostUnit ghost = d_world.getGhost();
		UnitObject unit = d_world.getActiveUnit();
		unit.setPossessed(false);
		unit.setTint(UnitObject.UNSELECTED_COLOR);
		// Zeroes the player's last thrust so it does not keep pushing the unit after the ghost
		// leaves.
		unit.setForce(Vector2.Zero);
		ghost.setPosition(unit.getPosition());
		ghost.setInvisible(false);
		ghost.setTangibility(true);
		d_world.setActiveUnit(ghost);
	}

	/** The living unit under the crosshair that the ghost can take over, or null */
	private UnitObject unitUnderCrosshair() {
		// When several units overlap the crosshair, the first one in the unit list wins.
		for (UnitObject unit : d_world.getUnits()) {
			if (!unit.isGhost() && unit.isPossessable() && unit.isInPossessionRange() && unit.getHitpoints() > 0
					&& unit.getPosition().dst(crosshair) <= unit.getRadius()) {
				return unit;
			}
		}
		return null;
	}

	private boolean isAlive(UnitObject unit) {
		return unit.getActionState() != UnitObject.ActionState.DYING && unit.getActionState() != UnitObject.ActionState.DEAD;
	}

	@Override
	public void update(float dt) {
		InputController input = InputController.getInstance();
		if (input.didMenu()) {
			listener.exitScreen(this, EXIT_PAUSE);
			return;
		}
		if (input.didReset()) {
			reset();
			return;
		}
		MessageManager.getInstance().update(dt);
		GhostUnit ghost = d_world.getGhost();
		// A possessed unit that is dying or dead throws the ghost out before any input is applied.
		if (!isAlive(d_world.getActiveUnit())) {
			dispossess();
		}
		UnitObject active = d_world.getActiveUnit();
		crosshair.set(input.getCrossHair());

		// The player's unit
		active.setTarget(crosshair);
		cache.set(input.getHorizontal(), input.getVertical());
		// A vehicle turns with horizontal input and thrusts along its facing with vertical input,
		// so its force is rotated by its orientation.
		if (active.isVehicle()) {
			active.setTorque(-input.getHorizontal() * active.getTorqueThrust());
			cache.set(0, input.getVertical()).rotateRad(active.getOrientation());
		}
		// Normalizing keeps diagonal input at the same strength: (1,1) becomes about (0.707,0.707)
		// before scaling. A zero vector stays zero, and possessed units get the ghost's thrust
		// multiplier.
		cache.nor().scl(active.getThrust() * (active.isGhost() ? 1 : ghost.getPossessionThrustMultiplier()));
		active.setForce(cache);
		if (active.isGhost() && input.didShift() && active.getBody() != null) {
			// The dash follows the normalized movement direction. With no movement input the
			// impulse is zero and no dash sound plays.
			cache.nor().scl(DASH_IMPULSE);
			active.getBody().applyLinearImpulse(cache, active.getPosition(), true);
			if (audio != null && !cache.isZero()) {
				audio.playDashSound();
			}
		}
		if (input.didPrimary() && active.canFire()) {
			d_world.getBullets().addBullet(active, scale.x, scale.y);
			active.setRechargeTimeLeftToMax();
			if (audio != null) {
				audio.playGHFireSound();
			}
		}

		// Possession
		if (active.isGhost()) {
			ectoplasmTime += dt;
			// A long frame can grant several points: at one per second, dt = 2.5 gives 2 points
			// and leaves 0.5 carried over.
			while (ectoplasmTime >= 1 / ECTOPLASM_PER_SECOND) {
				ectoplasmTime -= 1 / ECTOPLASM_PER_SECOND;
				ghost.addOneEctoplasm();
			}
			UnitObject target = unitUnderCrosshair();
			// Tints change only when the unit under the crosshair changes, not on every frame.
			if (target != d_world.getHighlightedUnit()) {
				unhighlight();
				if (target != null) {
					target.setTint(UnitObject.HIGHLIGHT_COLOR);
					d_world.setHighlightedUnit(target);
				}
			}
			if (target != null && input.didSecondary() && ghost.getEctoplasm() >= target.getEctoplasmCost()) {
				possess(target);
			}
		} else {
			if (input.didDispossess()) {
				dispossess();
			} else {
				// The hidden ghost follows the possessed unit, so dispossessing puts it back where
				// the unit is.
				ghost.setPosition(active.getPosition());
			}
		}

		// The units' minds and bodies
		for (UnitObject unit : d_world.getUnits()) {
			boolean alive = isAlive(unit);
			// Units under the player's control skip their minds; uncontrolled units that are dead
			// or not enemies get zero force.
			if (!unit.isPossessed() && !unit.isGhost()) {
				StateMachine<UnitObject> mind = unit.getStateMachine();
				if (alive && unit.isEnemy()) {
					mind.update();
					// The AI's direction is scaled by thrust without normalizing, unlike the
					// player's input.
					cache.set(unit.ai.getHorizontal(), unit.ai.getVertical()).scl(unit.getThrust());
					unit.setForce(cache);
					if (unit.ai.isFiring() && unit.ai.getTargetPosition() != null) {
						unit.setTarget(unit.ai.getTargetPosition());
						if (unit.canFire()) {
							d_world.getBullets().addBullet(unit, scale.x, scale.y);
							unit.setRechargeTimeLeftToMax();
						}
					}
				} else {
					unit.setForce(Vector2.Zero);
				}
			}
			// A squared speed above 0.01 (a speed above 0.1) counts as walking; captives keep
			// their state.
			if (alive && unit.getActionState() != UnitObject.ActionState.CAPTIVE) {
				unit.setActionState(unit.getLinearVelocity().len2() > 0.01f ? UnitObject.ActionState.WALKING : UnitObject.ActionState.STANDING);
			}
			// `DEAD` units are only marked here and taken out after the loop, since the list is
			// being iterated.
			if (unit.getActionState() == UnitObject.ActionState.DEAD && !unit.isRemoved()) {
				unit.markRemoved(true);
			}
			if (unit.getDamagedBlinkTimeLeft() > 0) {
				unit.setTint(UnitObject.DAMAGED_COLOR);
			} else if (unit.getTint() == UnitObject.DAMAGED_COLOR) {
				unit.setTint(unit.isPossessed() ? UnitObject.SELECTED_COLOR : UnitObject.UNSELECTED_COLOR);
			}
			// The metric tint shows whether the ghost could take this unit over right now: in
			// range and affordable.
			unit.setMetricTint(unit.isInPossessionRange() && ghost.getEctoplasm() >= unit.getEctoplasmCost()
					? UnitObject.SELECTED_COLOR : UnitObject.UNSELECTED_COLOR);
			unit.applyForce();
		}
		// Runs backward so removing a unit does not skip the one after it.
		for (int i = d_world.getUnits().size - 1; i >= 0; i--) {
			if (d_world.getUnits().get(i).isRemoved()) {
				d_world.removeUnit(d_world.getUnits().get(i));
			}
		}
		d_world.getBullets().update(dt);

		// The end of the level: the kills open the doors, and the player leaves through one
		int target = d_world.getTargetKills() < 0 ? d_world.getTotalEnemies() : d_world.getTargetKills();
		ghost.setAdvance(kills >= target);
		// Failure is checked first, so a frame with both a loss and a win reports the loss.
		if (isFailure()) {
			listener.exitScreen(this, EXIT_LOSE);
		} else if (ghost.getAdvance() && ghost.getDoor()) {
			setComplete(true);
			listener.exitScreen(this, EXIT_WIN);
		}
	}

	@Override
	public void draw(float delta) {
		// Layers are painted back to front: backgrounds, physics objects, unit metrics and
		// foregrounds, then the possession circle and crosshair in world scale.
		canvas.clear();
		canvas.begin(scale.x, scale.y);
		for (BoxObject background : d_world.getBackgrounds()) {
			background.draw(canvas);
		}
		for (PhysicsObject obj : objects) {
			obj.draw(canvas);
		}
		for (UnitObject unit : d_world.getUnits()) {
			if (isAlive(unit)) {
				unit.drawMetrics(canvas);
			}
		}
		for (BoxObject foreground : d_world.getForegrounds()) {
			foreground.draw(canvas);
		}
		GhostUnit ghost = d_world.getGhost();
		Texture range = DispossessedUtils.getTexture("dispossessed/UX/range_circle.png");
		if (range != null && ghost.getBody() != null && d_world.getActiveUnit() == ghost) {
			// The circle texture is scaled to the possession diameter: a radius of 2 on a
			// 256-pixel texture gives 4/256 world units per pixel.
			float size = 2 * ghost.getPossessionRadius();
			canvas.draw(range, Color.WHITE, range.getWidth() / 2f, range.getHeight() / 2f, ghost.getX(), ghost.getY(), 0,
					size / range.getWidth(), size / range.getHeight());
		}
		Texture cross = DispossessedUtils.getTexture("dispossessed/UX/crosshair.png");
		if (cross != null) {
			canvas.draw(cross, Color.WHITE, cross.getWidth() / 2f, cross.getHeight() / 2f, crosshair.x, crosshair.y, 0,
					1 / scale.x, 1 / scale.y);
		}
		canvas.end();

		if (isDebug()) {
			canvas.beginShapeRender(scale.x, scale.y);
			for (PhysicsObject obj : objects) {
				obj.drawDebug(canvas);
			}
			canvas.endShapeRender();
		}

		// The HUD: the player's avatar, its hitpoints and the ghost's ectoplasm
		canvas.begin();
		UnitObject active = d_world.getActiveUnit();
		Texture avatar = DispossessedUtils.getAvatarTexture(active.getType());
		Texture hp = DispossessedUtils.getTexture("dispossessed/UX/hp_bar.png");
		Texture ecto = DispossessedUtils.getTexture("dispossessed/UX/ectoplasm_file.png");
		float top = canvas.getHeight() - 10;
		if (avatar != null) {
			canvas.draw(avatar, Color.WHITE, 0, avatar.getHeight(), 10, top, 0, 1, 1);
		}
		if (hp != null) {
			// The bar's width is the share of hitpoints left: 3 of 10 draws it at 0.3 of its
			// length.
			canvas.draw(hp, Color.WHITE, 0, hp.getHeight(), 90, top, 0, (float) active.getHitpoints() / active.getMaxHitpoints(), 1);
		}
		if (ecto != null) {
			canvas.draw(ecto, Color.WHITE, 0, ecto.getHeight(), 90, top - 30, 0, (float) ghost.getEctoplasm() / ghost.getMaxEctoplasm(), 1);
		}
		canvas.end();
	}
}
