package edu.nornedor.cs3152.lab4.dispossessed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cs3152.lab4.ai.WorldGraph;
import edu.nornedor.cs3152.lab4.object.BoxObject;
import edu.nornedor.cs3152.lab4.utils.DispossessedUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The model containing all the objects that exist in the world.
 * It is also responsible for storing the box2d world that they live in.
 *
 * This class can be serialized to and from json.
 */
public class DispossessedWorld implements Json.Serializable {

    /** The box2d world object */
    private World world;

    /** The world graph for path generation */
    private WorldGraph graph;

    /** The dimensions of the levels in world units */
    private Vector2 dimensions = new Vector2();

	private String music = "dispossessed/music/battleMusic1.mp3";



    /** The walls of the world (in drawing order) */
    private List<BoxObject> walls       = new ArrayList<>();

    /** The doors of the world (in drawing order) */
    private List<BoxObject> doors       = new ArrayList<>();

    /** The background of the world (in drawing order) */
    private List<BoxObject> backgrounds = new ArrayList<>();

    /** The foreground of the world (in drawing order) */
    private List<BoxObject> foregrounds = new ArrayList<>();

    /** The units of the world (in drawing order) */
    private Array<UnitObject> units = new Array<>();
    
    /** The bullets of the world */
    private BulletQueue bullets;

    /** The ghost unit */
    private GhostUnit ghost;

    /**
     * The active unit
     *
     * This is either the GHOST or a POSSESSED unit.
     */
    private UnitObject active_unit;

    /**
     * The highlighted unit
     */
    private UnitObject highlighted_unit;


    /** The total number of units */
    private int totalUnits = 0;
    /** The total number of enemy units */
    private int totalEnemies = 0;
    /** The number of kills targeted in the round **/
    private int targetKills = 0;
    
    /**
     * Scratch vector passed to readVector2 while reading; its result is copied into dimensions
     * with set, so the scratch vector can be reused.
     */
    private Vector2 cache = new Vector2();

    /**
     * Creates a new DispossessedWorld with zero gravity and NO UNITS
     */
    public DispossessedWorld() {
        // Zero gravity suits a top-down world; the false flag tells Box2D never to let bodies
        // sleep.
        this(new World(new Vector2(0, 0), false));
    }

    /**
     * Creates a new DispossessedWorld using the given box2d world and NO UNITS
     */
    public DispossessedWorld(World world) {
        this.world = world;
    }

    /**
     * @return the box2d world
     */
    public World getWorld() {
        return world;
    }

    /**
     * @param world the value of world
     */
    void setWorld(World world) {
        this.world = world;
    }

    //region UNITS

    /**
     * @return the current level's units
     */
    public Array<UnitObject> getUnits() {
        // Returns the live array, so callers that add or remove from it change the world's units
        // directly.
        return units;
    }

    /**
     * Adds the unit to the DispossessedWorld - does NOT activate physics
     *
     * @param unit the unit to add
     */
    public void addUnit(UnitObject unit) {
        units.add(unit);
    }

    /**
     * Removes the given unit
     */
    public void removeUnit(UnitObject unit) {
        // Compares with equals rather than identity and removes only the first match.
        units.removeValue(unit, false);
    }
//endregion

    //region WALLS-BACKGROUND-FOREGROUND-DOORS
    /**
     * @return the current level's walls
     */
    public List<BoxObject> getWalls() {
        return walls;
    }

    /**
     * @return the current level's background objects (in drawing order)
     */
    public List<BoxObject> getBackgrounds() {
        return backgrounds;
    }

    /**
     * @return the current level's foreground objects (in drawing order)
     */
    public List<BoxObject> getForegrounds() {
        return foregrounds;
    }
    
    public List<BoxObject> getDoors() {
        return doors;
    }

    public BulletQueue getBullets() {
    	return bullets;
    }

    /**
     * @param bullets the bullet list for the level
     */
    void setBullets(BulletQueue bullets) {
        this.bullets = bullets;
    }
//endregion

    //region ACTIVE UNIT
    /**
     * Returns the Ghost unit
     *
     * If the Ghost has not been set this will return null
     */
    public GhostUnit getGhost() {
        return ghost;
    }

    /**
     * Sets the ghost unit
     */
    public void setGhost(GhostUnit unit) {
        this.ghost = unit;
    }

    /**
     * Returns the ACTIVE unit
     * - If this is GHOST the player can fly around the world
     * - If POSSESSED the player is in control of this unit
     */
    public UnitObject getActiveUnit() {
        return active_unit;
    }

    /**
     * Sets the active unit
     */
    public void setActiveUnit(UnitObject unit) {
        this.active_unit = unit;
    }
//endregion

    //region HIGHLIGHTED UNIT
    /** the unit that is highlighted by the ghost */
    public UnitObject getHighlightedUnit() {
        return highlighted_unit;
    }

    /** Sets the highlighted ghost unit */
    public void setHighlightedUnit(UnitObject unit) {
        highlighted_unit = unit;
    }
//endregion

//region BOUNDS

    /** @return the total number of units */
    public int getTotalUnits() {
        return totalUnits;
    }

    /** @return the total number of enemy units */
    public int getTotalEnemies() {
        return totalEnemies;
    }

    /** @return the dimensions of the level */
    public Vector2 getDimensions() { return dimensions; }

    public WorldGraph getGraph() {
        return graph;
    }

    public void setGraph(WorldGraph value) {
        graph = value;
    }

    public int getTargetKills() { return targetKills;}

    public void setTargetKills(int value) {targetKills = value;}
//endregion

	public String getMusic() {
    	return music;
    }

//region SERIALIZATION

    @Override
    public void write(Json json) {
        // read() walks these entries by position, not by key, so this order (target_kills, music,
        // dimensions, units, walls, backgrounds, foregrounds, doors) must stay in step with
        // read().
        json.writeValue("target_kills", targetKills);
        json.writeValue("music", music);
        json.writeValue("dimensions", dimensions);

        json.writeArrayStart("units");
        for (int i = 0; i < units.size; i++) {
            json.writeValue(units.get(i));
        }
        json.writeArrayEnd();

        json.writeArrayStart("walls");
        for (int i = 0; i < walls.size(); i++) {
            json.writeValue(walls.get(i));
        }
        json.writeArrayEnd();

        json.writeArrayStart("backgrounds");
        for (int i = 0; i < backgrounds.size(); i++) {
            json.writeValue(backgrounds.get(i));
        }
        json.writeArrayEnd();

        json.writeArrayStart("foregrounds");
        for (int i = 0; i < foregrounds.size(); i++) {
            json.writeValue(foregrounds.get(i));
        }
        json.writeArrayEnd();
        
        json.writeArrayStart("doors");
        for (int i = 0; i < doors.size(); i++) {
            json.writeValue(doors.get(i));
        }
        json.writeArrayEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        //we create a new box2d world in place of the one made before
        if (world != null) {
            world.dispose();
        }
        world = new World(new Vector2(), false);

        //everything needs to be overwritten
        units.clear();
        backgrounds.clear();
        walls.clear();
        foregrounds.clear();
        doors.clear();
        totalEnemies = 0;

        // From here the reader advances a cursor through the children in the order write() emits
        // them.
        JsonValue current = jsonData.child();

        // A missing target_kills is stored as -1, and the cursor stays on the first child.
        if (jsonData.get("target_kills") == null) {
            //Encode a null value for targetKills
            targetKills = -1;
        } else {
            targetKills = current.asInt();
            current = current.next();
        }

		// Music is optional; without it the default track set in the field is kept.
		if (jsonData.get("music") != null) {
            music = current.asString();
            current = current.next();
        }

        // The dimensions entry must always be present, even when empty, because the cursor
        // advances past it unconditionally and the next entry is taken as the units.
        if (current.child() != null) {
            dimensions.set(DispossessedUtils.readVector2(cache,current));
        }
        current = current.next();

        //units
        JsonValue unitsData = current.child();
        while (unitsData != null) {

            UnitType type = UnitType.valueOf(unitsData.get("type").asString());
            UnitObject unit;
            // Enemy types count toward totalEnemies, then fall through to default and are built as
            // plain UnitObjects; only GHOST gets its own class.
            switch (type) {
                case HUNTER:
                case TRUCK:
                case TANK:
                case ROBOT:
                    totalEnemies++;
                default:
                    unit = new UnitObject(type);
                    break;
                case GHOST:
                    unit = new GhostUnit();
                    break;
            }

            unit.read(json, unitsData);
            units.add(unit);
            unitsData = unitsData.next();
        }
        // Counts every unit read, the ghost included.
        totalUnits = units.size;

        //walls
        if (current.next() != null) {
            current = current.next();

            JsonValue wallsData = current.child();
            while (wallsData != null) {
                BoxObject wall = new BoxObject();
                wall.read(json, wallsData);
                walls.add(wall);

                wallsData = wallsData.next();
            }
        }

        //backgrounds
        if (current.next() != null) {
            current = current.next();

            JsonValue backsData = current.child();
            while (backsData != null) {
                BoxObject back = new BoxObject();
                back.read(json, backsData);
                backgrounds.add(back);

                backsData = backsData.next();
            }
        }

        //foregrounds
        if (current.next() != null) {
            current = current.next();

            JsonValue foresData = current.child();
            while (foresData != null) {
                BoxObject fore = new BoxObject();
                fore.read(json, foresData);
                foregrounds.add(fore);

                foresData = foresData.next();
            }
        }
        
        //doors
        if (current.next() != null) {
            current = current.next();

            JsonValue doorsData = current.child();
            while (doorsData != null) {
                BoxObject door = new BoxObject();
                door.read(json, doorsData);
                doors.add(door);

                doorsData = doorsData.next();
            }
        }
    }

//endregion

    /**
     * Serializes the world to a json file in the local new_levels folder
     */
    public void serializeToFile(String filename) {
        Json json = new Json();
        // No class tags: read() takes each unit's first entry as its type.
        json.setTypeName(null);
        // The name is given without extension; any existing file of that name is overwritten, not
        // appended to.
        FileHandle handle = Gdx.files.local("new_levels/" + filename + ".json");
        handle.writeString(json.prettyPrint(this), false);
    }
}
