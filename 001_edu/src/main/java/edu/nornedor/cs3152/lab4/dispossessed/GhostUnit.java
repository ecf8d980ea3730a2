package edu.nornedor.cs3152.lab4.dispossessed;

import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Ghost model for Walking Dispossessed.
 *
 * The ghost has a sensor circle used for possession, holds ectoplasm,
 * and can switch between tangible and non-tangible.
 */
public class GhostUnit extends UnitObject {
    /** The possession range */
    static final float POSSESSION_RANGE  = 6f;
    /**
     * The square of POSSESSION_RANGE (6 * 6 = 36), held separately, so changing one does not
     * change the other.
     */
    private static float POS_RANGE2 = 36f;
    /** The possession force multiplier */
    static float POSSESSION_THRUST_MULTIPLIER = 4.0f;

    /** The fixture for the ghost's possession circle */
    private Fixture possessionCircle;

    //region ECTOPLASM
    /** The maximum ectoplasm the ghost can hold */
    private final int MAX_ECTOPLASM = 50;
    /** The ectoplasm the ghost has */
    private int ectoplasm;
    //endregion

    //region STATE

    /**
     * Whether the ghost is tangible or not
     * when false the ghost does not collide with objects
     */
    private boolean isTangible;
    
    /** Whether this ghost is on a door */
    private boolean onDoor = false;
    
    /** Whether this ghost can advance */
    private boolean canAdvance = false;
    //endregion

    //region CONSTRUCTION
    /** Creates a new default ghost unit at position (0,0) */
    public GhostUnit() {
        this(0f, 0f, 1f, 1f);
    }

    /** Creates a new default ghost unit at position (x,y) */
    public GhostUnit(float x, float y) {
        this(x, y, 1f, 1f);
    }

    /** Creates a new default ghost unit at position (x,y) and size (scalex,scaley) */
    public GhostUnit(float x, float y, float scalex, float scaley) {
        super(x, y, scalex, scaley, UnitType.GHOST);
        setTint(GHOST_COLOR);
        // A new ghost starts full, at 50.
        ectoplasm = getMaxEctoplasm();
        // The ghost keeps no state machine, so any code reading stateMachine for a unit must allow
        // null.
        stateMachine = null;
    }
    //endregion


    @Override
    public boolean activatePhysics(World world) {
        // On failure no possession fixture is made, and possessionCircle stays null, so the radius
        // getters and setters would throw.
        if (!super.activatePhysics(world)) {
            return false;
        }

        //Setup the possession circle as a sensor
        CircleShape possessCircle = new CircleShape();
        possessCircle.setRadius(POSSESSION_RANGE);

        FixtureDef possessFixture = new FixtureDef();
        possessFixture.shape = possessCircle;
        // As a sensor it reports overlaps with units in range without pushing them.
        possessFixture.isSensor = true;
        possessionCircle = body.createFixture(possessFixture);
        return true;
    }

    @Override
    public boolean isTangible() {
        return isTangible;
    }

    @Override
    public void setTangibility(boolean value) {
        if (body != null) {
            for (Fixture f : body.getFixtureList()) {
                // The possession circle is skipped so that it stays a sensor whatever the
                // tangibility.
                if(f.equals(possessionCircle)) { continue; }
                f.setSensor(!value);
                // Set only inside the loop, so if there is no body, or no fixture besides the
                // possession circle, the flag keeps its old value.
                isTangible = value;
            }
        }
    }

//region POSSESSION

    /** the possession circle */
    public Fixture getPossessionCircle() {
        return possessionCircle;
    }

    /** the possession range */
    public float getPossessionRadius() {
        return possessionCircle.getShape().getRadius();
    }

    /** Sets the possession range */
    public void setPossessionRadius(float value) {
        // Changes the live fixture shape in place; POSSESSION_RANGE and POS_RANGE2 keep their
        // values.
        possessionCircle.getShape().setRadius(value);
    }

    /** the possession thrust multiplier */
    public float getPossessionThrustMultiplier() {
        return POSSESSION_THRUST_MULTIPLIER;
    }

    /** Sets the possession thrust multiplier */
    void setPossessionThrustMultiplier(float value) {
        // The field is static, so this changes the multiplier for every ghost.
        POSSESSION_THRUST_MULTIPLIER = value;
    }

//endregion

//region ECTOPLASM

    /** Adds x to the ghosts current ectoplasm, will not exceed MAX_ECTOPLASM */
    public void addEctoplasm(int x) {
        ectoplasm += x;
        // Only the upper bound is enforced here, e.g. 48 + 5 stores 50.
        if (ectoplasm > getMaxEctoplasm()){
            ectoplasm = getMaxEctoplasm();
        }
    }

    /**
     * adds one ectoplasm to the ghost
     */
    public void addOneEctoplasm(){
        this.addEctoplasm(1);
    }

    /**
     * returns the ectoplasm of the ghost
     */
    public int getEctoplasm(){
        return ectoplasm;
    }

    /** Returns the maximum amount of ectoplasm that can be held by the ghost */
    public int getMaxEctoplasm () { return MAX_ECTOPLASM; }

    @Override
    public int getEctoplasmCost() {
        // Possessing nothing, the ghost itself costs no ectoplasm.
        return 0;
    }

    /** Subtracts the given cost from the ectoplasm, not going below zero */
    public void subEctoplasm(int ectoplasmCost) {
        ectoplasm -= ectoplasmCost;
        if(ectoplasm < 0) { ectoplasm = 0; }
    }

    /** Fully resets the ectoplasm */
    public void resetEctoplasm() {
        ectoplasm = 0;
    }

    /** Manually sets the ectoplasm */
    public void setEctoplasm(int value) {
        // Stored as given, with no clamp to 0 or MAX_ECTOPLASM.
        ectoplasm = value;
    }

    /** Returns whether the ghost is on a door */
    public boolean getDoor() {
    	return onDoor;
    }

    /** Sets whether the ghost is on a door */
    public void setDoor(boolean onDoor) {
    	this.onDoor = onDoor;
    }

    /** Return whether the ghost can advance */
    public boolean getAdvance() {
    	return canAdvance;
    }

    /** Sets whether the ghost can advance */
    public void setAdvance(boolean canAdvance) {
    	this.canAdvance = canAdvance;
    }

//endregion

}
