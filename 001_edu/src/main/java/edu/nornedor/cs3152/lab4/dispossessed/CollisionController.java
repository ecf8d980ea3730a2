package edu.nornedor.cs3152.lab4.dispossessed;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.WorldManifold;

import edu.nornedor.cs3152.lab4.object.PhysicsObject;

/**
 * Box2D contact listener that applies bullet and vehicle damage, possession range and door
 * passage.
 */
public class CollisionController implements ContactListener {
	// World and controller
	private final DispossessedWorld d_world;
    private final DispossessedWorldController d_world_controller;

    private final MessageManager messageManager = MessageManager.getInstance();

	/**
	 * Creates a collision controller for the world.
	 *
	 * @param d_world The world containing all objects to be scanned.
	 * @param d_world_controller The controller that applies the effects of collisions.
	 */
    CollisionController(DispossessedWorld d_world,DispossessedWorldController d_world_controller) {
		this.d_world = d_world;
		this.d_world_controller = d_world_controller;
    }

	/**
	 * True for the same unit, or for the ghost paired with the active unit. A null unit is never
	 * under the same control.
	 */
	private boolean isUnderSameControl(UnitObject o1, UnitObject o2) {
		if (o1 == null || o2 == null)
			return false;

		GhostUnit player = d_world.getGhost();
		UnitObject active = d_world.getActiveUnit();

		return o1.equals(o2) ||
			   (o1.equals(player) && o2.equals(active)) ||
			   (o2.equals(player) && o1.equals(active));
	}

	/**
	 * Any two units that are neither the ghost nor the active unit also count as friendly, so they
	 * never damage each other. A null owner is never friendly.
	 */
	private boolean isFriendlyFire(UnitObject o1, UnitObject o2) {
		if (o1 == null || o2 == null)
			return false;

		GhostUnit player = d_world.getGhost();
		UnitObject active = d_world.getActiveUnit();

		return isUnderSameControl(o1, o2) ||
			  (!o1.equals(player) && !o1.equals(active) && !o2.equals(player) && !o2.equals(active));
	}

	/**
	 * Handles one ordering of the pair. Returning true means the contact is consumed, so
	 * beginContact skips the swapped call.
	 */
	private boolean beginContactHelper(Contact contact, Fixture fixA, Fixture fixB, Object objA, Object objB) {
		// check if this is the player possession circle vs a unit
		if (fixA.equals(d_world.getGhost().getPossessionCircle())) {
			if (objB instanceof UnitObject)
				((UnitObject)objB).setInPossessionRange(true);
			return true;
		}

		WorldManifold worldManifold = contact.getWorldManifold();
		int numContactPoints = worldManifold.getNumberOfContactPoints();

		// if there are contact points
		if (numContactPoints > 0) {
			// if this is a bullet vs a unit
			if (objA instanceof BulletObject && objB instanceof UnitObject) {
				BulletObject bullet = (BulletObject)objA;
				UnitObject unit = (UnitObject)objB;
				// if the bullet/unit aren't owned by the same thing, damage unit, remove bullet
				if (unit.isTangible() && !isFriendlyFire(bullet.getOwner(), unit)) {
					d_world_controller.inflictDamage(unit, bullet.getDamage());
					d_world_controller.unitHit();
					// notify the unit's state machine that it was hit
					if (unit.getStateMachine() != null)
						messageManager.dispatchMessage(null, unit.getStateMachine(), 5, null);
					// Killing a captive restores both the ghost and the active unit to full
					// hitpoints.
					if (unit.getType() == UnitType.CAPTIVE && unit.getActionState() == UnitObject.ActionState.CAPTIVE && unit.getHitpoints() <= 0) {
						d_world.getGhost().setHitpoints(UnitType.GHOST.getMaxHitpoints());
						d_world.getActiveUnit().setHitpoints(d_world.getActiveUnit().getMaxHitpoints());
					}
				}
				// A bullet survives only when it passes a unit under the same control as its
				// owner. Hits between other friendly units still remove it.
				if (!isUnderSameControl(bullet.getOwner(), unit))
					bullet.markActive(false);
				return true;
			} else if (objA instanceof BulletObject && objB instanceof PhysicsObject) {
				BulletObject bullet = (BulletObject)objA;
				PhysicsObject obj = (PhysicsObject)objB;
				// if this is a bullet hitting a wall, destroy bullet
				if (obj.getBodyType() == BodyDef.BodyType.StaticBody) {
					bullet.markActive(false);
					return true;
				}
			} else if (objA == d_world.getActiveUnit() && objB instanceof PhysicsObject && d_world.getDoors().contains(objB)) {
				d_world.getGhost().setDoor(true);
			} else if (objA instanceof UnitObject && ((UnitObject)objA).isVehicle() && objB instanceof UnitObject) {
				UnitObject vehicle = (UnitObject)objA;
				UnitObject victim = (UnitObject)objB;
				if (!isFriendlyFire(vehicle, victim)) {
					if (vehicle.canRunover(victim.getLinearVelocity())) {
						d_world_controller.inflictDamage(victim, vehicle.getDamageOnImpact());
						if (victim.isVehicle())
							d_world_controller.inflictDamage(vehicle, victim.getDamageOnImpact());
						if (victim.getType() == UnitType.CAPTIVE && victim.getActionState() == UnitObject.ActionState.CAPTIVE && victim.getHitpoints() <= 0) {
							d_world.getGhost().setHitpoints(UnitType.GHOST.getMaxHitpoints());
							d_world.getActiveUnit().setHitpoints(d_world.getActiveUnit().getMaxHitpoints());
						}
						// Returning true stops the swapped call, so two colliding vehicles take
						// impact damage only once per contact.
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Callback method for the start of a collision
	 *
	 * This method is called when we first get a collision between two objects.  We use
	 * this method to test if it is the "right" kind of collision.
	 *
	 * @param contact The two bodies that collided
	 */
	public void beginContact(Contact contact) {
		Fixture fixA = contact.getFixtureA();
		Fixture fixB = contact.getFixtureB();

		Object objA = fixA.getBody().getUserData();
		Object objB = fixB.getBody().getUserData();

		// The swapped call lets each rule match the objects in either order. Two bullets destroy
		// each other only when neither call handled the contact.
		if (!beginContactHelper(contact, fixA, fixB, objA, objB) &&
			!beginContactHelper(contact, fixB, fixA, objB, objA) &&
			// if both are bullets
			objA instanceof BulletObject && objB instanceof BulletObject) {
			// remove bullets
			((BulletObject)objA).markActive(false);
			((BulletObject)objB).markActive(false);
		}

	}

	/**
	 * Callback method for the end of a collision
	 *
	 * This method is called when two objects cease to touch.  It clears the possession
	 * range of units leaving the possession circle and the door state of the active unit.
	 *
	 * @param contact The two bodies that collided
	 */
	public void endContact(Contact contact) {
		Fixture fixA = contact.getFixtureA();
		Fixture fixB = contact.getFixtureB();

		Object objA = fixA.getBody().getUserData();
		Object objB = fixB.getBody().getUserData();

		UnitObject obj = null;

		//See if the unit is in Possession range with the player
		if (fixA.equals(d_world.getGhost().getPossessionCircle()) && objB instanceof UnitObject) {
			obj = (UnitObject)objB;
			obj.setInPossessionRange(false);
		} else if (fixB.equals(d_world.getGhost().getPossessionCircle()) && objA instanceof UnitObject) {
			obj = (UnitObject)objA;
			obj.setInPossessionRange(false);
		} else if (objA == d_world.getActiveUnit() && objB instanceof PhysicsObject && d_world.getDoors().contains(objB)) {
			d_world.getGhost().setDoor(false);
		} else if (objB == d_world.getActiveUnit() && objA instanceof PhysicsObject && d_world.getDoors().contains(objA)) {
			d_world.getGhost().setDoor(false);
		}

		// A unit that leaves the circle also loses the highlight if it was the highlighted unit.
		if (obj != null && obj.equals(d_world.getHighlightedUnit())) {
			d_world_controller.unhighlight();
		}
	}

	/** Handles vehicles running over units and lets the active unit pass through doors */
	public void	preSolve(Contact contact, Manifold oldManifold) {
		Fixture fixA = contact.getFixtureA();
		Fixture fixB = contact.getFixtureB();

		Object objA = fixA.getBody().getUserData();
		Object objB = fixB.getBody().getUserData();

		// preSolve runs on every step while bodies touch, so runover damage repeats each step, in
		// addition to the impact damage applied in beginContact.
		if (objA instanceof UnitObject && ((UnitObject)objA).isVehicle() && objB instanceof UnitObject) {
			UnitObject vehicle = (UnitObject)objA;
			UnitObject victim = (UnitObject)objB;
			if (!isFriendlyFire(vehicle, victim) && vehicle.canRunover(victim.getLinearVelocity())) {
				d_world_controller.inflictDamage(victim, vehicle.getDamageOnRunover());
				// Vehicles and captives push back and damage the vehicle. Other victims are driven
				// over with no collision response.
				if (victim.isVehicle() || victim.getType() == UnitType.CAPTIVE)
					d_world_controller.inflictDamage(vehicle, victim.getDamageOnRunover());
				else
					contact.setEnabled(false);
				if (victim.getType() == UnitType.CAPTIVE && victim.getActionState() == UnitObject.ActionState.CAPTIVE && victim.getHitpoints() <= 0) {
					d_world.getGhost().setHitpoints(UnitType.GHOST.getMaxHitpoints());
					d_world.getActiveUnit().setHitpoints(d_world.getActiveUnit().getMaxHitpoints());
				}
			}
		}

		// The same rule for the reversed order. When both units are vehicles, both blocks can
		// apply in one step.
		if (objB instanceof UnitObject && ((UnitObject)objB).isVehicle() && objA instanceof UnitObject) {
			UnitObject vehicle = (UnitObject)objB;
			UnitObject victim = (UnitObject)objA;
			if (!isFriendlyFire(vehicle, victim) && vehicle.canRunover(victim.getLinearVelocity())) {
				d_world_controller.inflictDamage(victim, vehicle.getDamageOnRunover());
				if (victim.isVehicle() || victim.getType() == UnitType.CAPTIVE)
					d_world_controller.inflictDamage(vehicle, victim.getDamageOnRunover());
				else
					contact.setEnabled(false);
				if (victim.getType() == UnitType.CAPTIVE && victim.getActionState() == UnitObject.ActionState.CAPTIVE && victim.getHitpoints() <= 0) {
					d_world.getGhost().setHitpoints(UnitType.GHOST.getMaxHitpoints());
					d_world.getActiveUnit().setHitpoints(d_world.getActiveUnit().getMaxHitpoints());
				}
			}
		}

		// Doors let through only the active unit, and only while the ghost's advance flag is set.
		// Box2D re-enables the contact each step, so this is checked every step.
		if(((objA == d_world.getActiveUnit() && objB instanceof PhysicsObject && d_world.getDoors().contains(objB))
				|| (objB == d_world.getActiveUnit() && objA instanceof PhysicsObject && d_world.getDoors().contains(objA)))
				&& d_world.getGhost().getAdvance()) {
			contact.setEnabled(false);
		}
	}

	/** Unused ContactListener method */
	public void postSolve(Contact contact, ContactImpulse impulse) {
		// Unused
	}
}
