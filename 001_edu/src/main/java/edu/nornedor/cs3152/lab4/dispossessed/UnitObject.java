/*
 * Models a game unit as a circular physics body that runs its own motion, sprite animation, health
 * and possession markers, JSON save format and steering limits. Static loaders fill a texture
 * table shared by every unit. The constructor, draw and drawMetrics read that table by fixed slot,
 * so LoadContent must run before any unit is built. Each frame, applyForce pushes damping, the
 * stored force and vehicle torque into the Box2D body, update counts down timers and picks sprite
 * frames from the aim direction and action state, and draw renders the chosen strips. Movement
 * tunables are read from and written to the unit's UnitType enum constant, so a change reaches
 * every unit of that type.
 */
package edu.nornedor.cs3152.lab4.dispossessed;

import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.ai.steer.Proximity;
import com.badlogic.gdx.ai.steer.Steerable;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cs3152.lab4.GameCanvas;
import edu.nornedor.cs3152.lab4.ai.UnitAIModel;
import edu.nornedor.cs3152.lab4.ai.UnitState;
import edu.nornedor.cs3152.lab4.ai.UnitStateMachine;
import edu.nornedor.cs3152.lab4.object.CircleObject;
import edu.nornedor.cs3152.lab4.utils.DispossessedUtils;
import edu.nornedor.cs3152.lab4.utils.FilmStrip;

// A unit in the game: physics, animation, metrics drawing, serialization and steering.
public class UnitObject extends CircleObject implements Json.Serializable, Steerable<Vector2>, Proximity.ProximityCallback<Vector2> {

  // PRIVATE CONSTANTS
  
  // FILE PATHS TO LOAD
  protected static final String[] UNIT_FILES = {
    "dispossessed/sprites/GSprite.png", // GHOST: 0
    "dispossessed/sprites/truck_resize.png", //TRUCK: 1
    "dispossessed/sprites/GHSprite2.png", //HUNTER: 2
    "dispossessed/UX/hitpoints.png", // HP BAR: 3 
    "dispossessed/UX/hitpoints1of11.png", // HP BAR: 4
    "dispossessed/UX/hitpoints2of11.png", // HP BAR: 5
    "dispossessed/UX/hitpoints3of11.png", // HP BAR: 6
    "dispossessed/UX/hitpoints4of11.png", // HP BAR: 7
    "dispossessed/UX/hitpoints5of11.png", // HP BAR: 8
    "dispossessed/UX/hitpoints6of11.png", // HP BAR: 9 
    "dispossessed/UX/hitpoints7of11.png", // HP BAR: 10
    "dispossessed/UX/hitpoints8of11.png", // HP BAR: 11
    "dispossessed/UX/hitpoints9of11.png", // HP BAR: 12
    "dispossessed/UX/hitpoints10of11.png", // HP BAR: 13
    "dispossessed/UX/hitpoints0of11_3x.png", // HP BAR: 14
    "dispossessed/UX/hitpoints1of11_3x.png", // HP BAR: 15
    "dispossessed/UX/hitpoints2of11_3x.png", // HP BAR: 16
    "dispossessed/UX/hitpoints3of11_3x.png", // HP BAR: 17
    "dispossessed/UX/hitpoints4of11_3x.png", // HP BAR: 18
    "dispossessed/UX/hitpoints5of11_3x.png", // HP BAR: 19
    "dispossessed/UX/hitpoints6of11_3x.png", // HP BAR: 20
    "dispossessed/UX/hitpoints7of11_3x.png", // HP BAR: 21
    "dispossessed/UX/hitpoints8of11_3x.png", // HP BAR: 22
    "dispossessed/UX/hitpoints9of11_3x.png", // HP BAR: 23
    "dispossessed/UX/hitpoints10of11_3x.png", // HP BAR: 24
    "dispossessed/UX/hitpoints11of11_3x.png", // HP BAR: 25
    "dispossessed/sprites/tankGun_resize.png", // TANK: 26
    "dispossessed/sprites/Death_resize.png", // HUNTER DEATH: 27
    "dispossessed/sprites/RSprite.png", // ROBOT: 28
    "dispossessed/UX/ifPossessable.png", // Can Be Possessed: 29 
    "dispossessed/sprites/explosion.png", // Explosion: 30
  }; 

  /**
   * Parallel to UNIT_FILES: slot i holds the texture for path i once LoadContent has run, or null
   * if that path was not loaded.
   */
  protected static Texture[] unit_textures = new Texture[UNIT_FILES.length]; 

  /**
   * preLoads content for the unit based on texture paths
   */
  public static void PreLoadContent(AssetManager manager) {
    // Only queues the loads; the textures become usable after the manager finishes and LoadContent
    // copies them into unit_textures.
    for(String s : UNIT_FILES) { 
      manager.load(s, Texture.class); 
    }
  }

  /**
   * loads content for the unit based on texture path
   */
  public static void LoadContent(AssetManager manager) {
    for (int i = 0; i < UNIT_FILES.length; i++) {
      // A path that has not finished loading gets a null slot rather than an exception, so later
      // indexing into that slot sees null.
      if(manager.isLoaded(UNIT_FILES[i])) { 
        unit_textures[i] = manager.get(UNIT_FILES[i],Texture.class); 
        // Linear filtering keeps sprites smooth when drawScale shrinks or enlarges them.
        unit_textures[i].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      } else {
        unit_textures[i] = null;
      }
    }
  }

  /**
   * unloads the content from the Unit.
   */
  public static void UnloadContent(AssetManager manager) {
    for (int i = 0; i < UNIT_FILES.length; i++) { 
      // Only slots that LoadContent filled are unloaded, and each is cleared first, so a second
      // call does nothing.
      if(unit_textures[i] != null) {
        unit_textures[i] =null; 
        manager.unload(UNIT_FILES[i]); 
      }
    }
  }

  /** Selected Color */
  public static final Color SELECTED_COLOR = new Color(38.0f/255.0f,235.0f/255.0f,38.0f/255.0f,1);
  /** UNSelected Color */
  public static final Color UNSELECTED_COLOR = Color.WHITE;
  /** Ghost Color */ 
  public static final Color GHOST_COLOR = Color.WHITE;


  /** highlighted color */ 
  public static final Color HIGHLIGHT_COLOR = new Color(224.0f/255.0f,210.0f/255.0f, 112.0f/255.0f, 1);
  /** The framerate of the animation */ 
  public static final float FRAMERATE = 60.0f;
  /** The time for each frame*/
  public static final float PERIOD = 1.0f/FRAMERATE; 

  /** THE FORCE ACTING UPON the OBJECT */ 
  private Vector2 force;
  /** The tint used when drawing the object */
  private Color tint = Color.WHITE;
  /** whether or not an Object can move at a particular time */ 
  private boolean can_move =true;  
  /** whether or not an Object is in a possession range */ 
  private boolean inPossessionRange = false; 
  /** whether or not an Object is in the measurement range */ 
  private boolean inMeasureRange = false;
  /** The type of unit that the UnitObject represents*/
  private UnitType type;
  /** The equivalent of texture, but a frame-strip instead */
  private FilmStrip film_strip;
  /** death animation */
  private FilmStrip death_strip;
  /** time past since last displayed frame */
  private float last_frame_time = 0;
  /** offset in the sprite sheet */
  private float offset = 0;
  /** aiming angle of the sprite or turret */
  private float angle = 0;
  /** angle if body is turned */
  private float angle_offset = 0;
  /** damaged color for possession */
  public static final Color DAMAGED_COLOR = new Color(135.0f/255.0f,38.0f/255.0f,38.0f/255.0f,1);
  /** Max Health Buff When Hard Mode is on */
  public static final float MAX_HP_BUFF = 1.5f;
  /** If the game is in hard mode */
  private static boolean hard_mode = false;
  /** HItpoints or health counter */
  private int hitpoints;
  /** time left till next fire allowed */
  private float rechargeTimeLeft = 0;
  /** time period in seconds that the unit should flash to indicate damage */
  private static final float DAMAGED_BLINK_TIME = 0.15f;
  /** time left in the current damage blink */
  private float damagedBlinkTimeLeft = 0;
  /** if an object is invisible */ 
  private boolean is_invisible = false; 
  /** if an object is possessed */ 
  private boolean possessed = false; 
  /** the point the unit aims at */ 
  private Vector2 target; 
  /** The state machine for the unit */
  protected StateMachine<UnitObject> stateMachine;
  /** The AI model for the Unit **/
  public final UnitAIModel ai; 
  /** whether or not the unit is tagged for steering */ 
  private boolean steeringTag = false;  
  /** where to offset shots from for shooting */ 
  private Vector2 shoot_offset; 
  /** metric tint for the Unit */ 
  private Color metric_tint = new Color(); 

  /** Get the physics state resultant force */
  public Vector2 getForce() {
    // Returns the unit's own vector, not a copy, so a caller that mutates it changes the force
    // that applyForce applies.
    return force;
  }

  /**  Set the physics state resultant force */
  public void setForce(Vector2 force) {
    // Copies the components into the owned vector, so the caller's vector is never aliased by this
    // unit.
    this.force.set(force);
  }

  /** Get the X-component of the resultant force */
  public float getFX() {
    return force.x;
  }

  /** Set the X-component of the resultant force */
  public void setFX(float value) {
    force.x = value;
  }

  /** Get the Y-component of the resultant force */
  public float getFY() {
    return force.y;
  }

  /** Set the Y-component of the resultant force */
  public void setFY(float value) {
    force.y = value;
  }

  public float getThrust() {
    return type.getThrust();
  }

  /**
   * Because type is an enum constant, this and the other type setters change the value for every
   * unit of this type, not just this one.
   */
  void setThrust(float value) {
    type.setThrust(value);
  }

  public float getDamping() {
    return type.getDamping();
  }

  void setDamping(float value) {
    type.setDamping(value);
  }

  void setMaxVelocity(float value) {
    type.setMaxVelocity(value);
  }

  /**
   * Squared limit so applyForce can compare it against len2() without a square root.
   */
  public float getMaxVel2() {
    return type.getMaxVel2();
  }

  public Color getTint() {
    return tint;
  }

  public void setTint(Color tint) {
    this.tint = tint;
  }

  public int getHitpoints() {
    return hitpoints;
  }

  public void setHitpoints(int new_value) {
    hitpoints = new_value;
  }

  public void scaleHitpoints(float f) {
    // The compound assignment truncates back to int, e.g. 7 hitpoints scaled by 1.5 gives 10.5 and
    // stores 10; the result is then clamped into 0..getMaxHitpoints().
    hitpoints *= f;
    if(hitpoints > getMaxHitpoints()) {
      hitpoints = getMaxHitpoints();
    } else if(hitpoints < 0) {
      hitpoints = 0;
    }
  }

  public int getMaxHitpoints() {
    return type.getMaxHitpoints();
  }

  public BulletType getBulletType() {
    return type.getBulletType();
  }

  public Vector2 getTarget() {
    // Returns a copy, so callers such as getShootDirection can subtract from it without moving the
    // stored target.
    return target.cpy();
  }

  public void setTarget(Vector2 target) {
    // A null target is ignored and the previous aim point is kept.
    if(target != null) {
      this.target.set(target);
    }
  }
  
  public boolean isGhost(){
    return type == UnitType.GHOST;
  }

  public boolean isVehicle() {
    return type.isVehicle();
  }

  public boolean canMove() {
    return can_move;
  }

  public void setMove(boolean can_move) {
    this.can_move = can_move;
  }
  /**
   * Constructs unit object
   */
  public UnitObject(UnitType type) {
    // Places the unit at the origin with scale 1 on both axes.
    this(0.0f, 0.0f, 1.0f, 1.0f, type);
  }

  /**
   * Constructs unit object 
   */
  public UnitObject(float x, float y, UnitType type) {
    // Uses scale 1 on both axes.
    this(x,y,1.0f,1.0f,type);
  }

  /**
   * Constructor for UnitObject
   *
   * @param x  Initial x position of the center
   * @param y  Initial y position of the center
   * @param scalex   The amount to scale the type
   * @param scaley    The amount to scale the type
   * @param type       The unit type
   */
  public UnitObject(float x, float y, float scalex, float scaley, UnitType type) {
    // The body's texture is a FilmStrip cut from the type's sprite sheet with the type's row,
    // column and frame counts.
    super(new FilmStrip(type.getTexture(), type.getRows(), type.getColumns(), type.getSize()), x, y, 1.0f);
    this.type = type; 
    hitpoints = type.getMaxHitpoints();
    force = new Vector2();
    target = new Vector2();
    // Kept as a typed handle because update and draw call frame-strip methods on it.
    film_strip = (FilmStrip) getTexture();

    // Reads unit_textures slots 27 and 30, so LoadContent must have filled them before a HUNTER,
    // TRUCK, TANK, ROBOT or CAPTIVE is built; GHOST gets no death strip.
    switch (type) {
      case HUNTER:
        death_strip = new FilmStrip(unit_textures[27], 1, 19, 19);
        death_strip.setFrame(0);
        break;
      case TRUCK: 
      case TANK:
      case ROBOT: 
      case CAPTIVE:
        death_strip = new FilmStrip(unit_textures[30], 1, 14, 14);
        death_strip.setFrame(0);
        break;
      default: 
        death_strip = null;
        break;
    }
    // Must follow the film_strip assignment, because the radius is derived from the strip's frame
    // size.
    setRadiusByScale(scalex, scaley); 
    setDensity(type.getDensity());
    setFriction(type.getFriction());
    setRestitution(type.getRestitution());
    
    // Every unit's finite state machine starts in SPAWN.
    stateMachine  = new UnitStateMachine(this, UnitState.SPAWN); 
    ai = new UnitAIModel(body, type);

    // A captive is made a static body so it cannot be pushed; it starts in the CAPTIVE action
    // state that update and draw branch on, while all other types start STANDING.
    switch(type) {
      case CAPTIVE:
        setBodyType(BodyDef.BodyType.StaticBody); 
        setActionState(ActionState.CAPTIVE);
        break; 
      default: 
        setActionState(ActionState.STANDING);
        break; 
    }

    shoot_offset = new Vector2();
    switch(type) {
      case TANK: 
        // Places the tank's gun pivot 9/16 of the radius along negative y in body space;
        // getShootCenter rotates it by the body orientation.
        shoot_offset.set(0, -1.0f * (getRadius() * 9.0f / 16.0f) );
        break;
      default: 
        shoot_offset.set(0,0); 
        break;  
    }
  }

  @Override 
  public boolean activatePhysics(World world) {
    // Returns false without touching the body when the parent fails to create it; otherwise the
    // body's rotation is locked.
    if(!super.activatePhysics(world)) {
      return false;
    }
    body.setFixedRotation(true);
    return true;
  }

  /**
   * Applies forces to the UnitObject to model Physics
   * Computes the forces acting on the unit and applies them.
   *
   */
  public void applyForce() {
    // Inactive units receive no forces at all.
    if(!isActive()) return;

    //friction
    body.applyForceToCenter(getLinearVelocity().scl(-getDamping()), true);

    // force
    body.applyForceToCenter(getForce(), true);

    // Handle Vehicle dynamics
    if(isVehicle()) {
      //rotational forces 
      body.applyTorque(getTorque(), true);
      //slide friction
      if(getLinearVelocity().len2() >= getMinSkidVel2()) {
        body.applyForceToCenter(getLatVel().scl(-getLatDamping()), true);
      } else {
        setLinearVelocity(getForwardVel());
      }
    }

    //Velocity limit
    if (getLinearVelocity().len2() >= getMaxVel2()) {
      setLinearVelocity(getLinearVelocity().limit2(getMaxVel2()));
    }
  }

  @Override
  public void update(float dt) { 
    // Parent update runs first, so position and orientation reflect the latest physics step before
    // frames are chosen.
    super.update(dt); 

    // Timers count down to or slightly below zero; canFire and the blink logic read them as
    // expired once they are ≤ 0.
    if(rechargeTimeLeft > 0) {
      rechargeTimeLeft -= dt; 
    }
    if (damagedBlinkTimeLeft > 0) {
      damagedBlinkTimeLeft -= dt;
    }

    last_frame_time += dt;    

    // animations advance once every four frames
    if(last_frame_time >= 4.0f * PERIOD) { 
      // Shifts the aim angle by 3π/2 and wraps it; since angleRad is at least -π the sum is
      // positive and the result lies in [0, 2π), e.g. aiming along +y (π/2) gives 0 and aiming
      // along -x (π) gives π/2.
      angle = (float)((getShootDirection().angleRad() + Math.PI * 3.0 / 2.0) % (2.0*Math.PI)); 
      int row;
      int column;
      switch(type) {
        case HUNTER: 
          if(getActionState() == UnitObject.ActionState.DYING) {
            // While dying, only the death strip advances, one frame per step; on its last frame
            // the unit becomes DEAD and the strip stays on that frame.
            if(death_strip.getFrame() + 1 == death_strip.getSize()) {
              setActionState(ActionState.DEAD);
            } else {
              death_strip.setFrame(death_strip.getFrame() + 1);
            }
          } else {
            // With eight rows offset is π/8, and the bins below pair half-sectors into eight
            // sectors of π/4 centred on multiples of π/4.
            offset = (float) Math.PI / type.getRows();
            // the sprite sheet row is chosen by the aiming angle
            if(angle < offset || angle >= 15.0f * offset) {
              // angle_offset subtracts the sector centre, so only the small residual rotation is
              // applied when drawing; e.g. angle π/2 = 4·π/8 falls in row 2 with angle_offset
              // -π/2, drawn at rotation 0.
              row = 4; 
              angle_offset = 0;
            } else if (angle >= offset && angle < 3.0f * offset) {
              row = 3; 
              angle_offset = -2.0f * offset; 
            } else if(angle >= 3.0f * offset && angle < 5.0f * offset) {
              row = 2; 
              angle_offset = -4.0f * offset; 
            } else if(angle >= 5.0f * offset && angle < 7.0f * offset) {
              row = 1; 
              angle_offset = -6.0f * offset; 
            } else if(angle >= 7.0f * offset && angle < 9.0f * offset) {
              row = 0; 
              angle_offset = -8.0f * offset; 
            } else if(angle >= 9.0f * offset && angle < 11.0f * offset) {
              row = 7; 
              angle_offset = -10.0f * offset; 
            } else if(angle >= 11.0f * offset && angle < 13.0f * offset) {
              row = 6; 
              angle_offset = -12.0f * offset; 
            } else {
              row = 5; 
              angle_offset = -14.0f * offset; 
            }
            // Keeps the current column, steps it by one only while WALKING, and wraps within the
            // row, so a standing unit holds its frame.
            column = film_strip.getFrame() % type.getColumns();
            column = column + (getActionState() == UnitObject.ActionState.WALKING ? 1 : 0);
            column = column % type.getColumns();
            film_strip.setFrame(row * type.getColumns() + column);
          }
          break;
        case ROBOT: 
          if(getActionState() == UnitObject.ActionState.DYING) {
            if(death_strip.getFrame() + 1 == death_strip.getSize()) {
              setActionState(ActionState.DEAD);
            } else {
              death_strip.setFrame(death_strip.getFrame() + 1);
            }
          } else {
            // Same angle bins as the hunter, but the sector-to-row mapping differs because this
            // sprite sheet orders its facings differently.
            offset = (float) Math.PI / type.getRows();
            // our robot strip is different than our hunter strip
            if(angle < offset || angle >= 15.0f * offset) {
              row = 4; 
              angle_offset = 0;
            } else if (angle >= offset && angle < 3.0f * offset) {
              row = 7; 
              angle_offset = -2.0f * offset; 
            } else if(angle >= 3.0f * offset && angle < 5.0f * offset) {
              row = 2; 
              angle_offset = -4.0f * offset; 
            } else if(angle >= 5.0f * offset && angle < 7.0f * offset) {
              row = 1; 
              angle_offset = -6.0f * offset; 
            } else if(angle >= 7.0f * offset && angle < 9.0f * offset) {
              row = 0; 
              angle_offset = -8.0f * offset; 
            } else if(angle >= 9.0f * offset && angle < 11.0f * offset) {
              row = 5; 
              angle_offset = -10.0f * offset; 
            } else if(angle >= 11.0f * offset && angle < 13.0f * offset) {
              row = 6; 
              angle_offset = -12.0f * offset; 
            } else {
              row = 3; 
              angle_offset = -14.0f * offset; 
            }
            column = film_strip.getFrame() % type.getColumns();
            column = column + (getActionState() == UnitObject.ActionState.WALKING ? 1 : 0);
            column = column % type.getColumns();
            film_strip.setFrame(row * type.getColumns() + column);
          }
          break;
        case CAPTIVE: 
          // Captive frames ignore aim; row 1 loops through the first eight columns while captive
          // or freeing, and row 2 plays once to the end.
          column = film_strip.getFrame() % type.getColumns();
          if(getActionState() == ActionState.CAPTIVE) {
            row = 1;
            column++; 
            column = column % 8; 
          } else if(getActionState() == ActionState.STANDING) {
            row = 1; 
            // In STANDING the death strip acts as a timer: once its last frame is reached the
            // captive switches to DYING and restarts at column 0 of row 2.
            if(death_strip.getFrame() + 1 == death_strip.getSize()) {
              setActionState(ActionState.DYING);
              column = 0;
            } else {
              column++; 
              column = column % 8; 
              death_strip.setFrame(death_strip.getFrame() + 1);
            }
          } else {
            // Covers every state other than CAPTIVE and STANDING; on the strip's final frame the
            // state becomes DEAD and the column stops advancing.
            row = 2;
            if(film_strip.getFrame() + 1 == film_strip.getSize()) {
              setActionState(ActionState.DEAD);
            } else {
              column++; 
            }
          }
          film_strip.setFrame(row * type.getColumns() + column);
          break;
        case TRUCK: 
        case TANK:
          // Vehicles have no aim-driven body frames here; only the death strip advances while
          // DYING.
          if(getActionState() == UnitObject.ActionState.DYING) {
            if(death_strip.getFrame() + 1 == death_strip.getSize()) {
              setActionState(ActionState.DEAD);
            } else {
              death_strip.setFrame(death_strip.getFrame() + 1);
            }
          }
          break; 
        case GHOST:
          // Same bins and rows as the hunter, with no dying branch, since ghosts have no death
          // strip.
          offset = (float) Math.PI / type.getRows(); 
          if(angle < offset || angle >= 15.0f * offset) {
            row = 4; 
            angle_offset = 0;
          } else if (angle >= offset && angle < 3.0f * offset) {
            row = 3; 
            angle_offset = -2.0f * offset; 
          } else if(angle >= 3.0f * offset && angle < 5.0f * offset) {
            row = 2; 
            angle_offset = -4.0f * offset; 
          } else if(angle >= 5.0f * offset && angle < 7.0f * offset) {
            row = 1; 
            angle_offset = -6.0f * offset; 
          } else if(angle >= 7.0f * offset && angle < 9.0f * offset) {
            row = 0; 
            angle_offset = -8.0f * offset; 
          } else if(angle >= 9.0f * offset && angle < 11.0f * offset) {
            row = 7; 
            angle_offset = -10.0f * offset; 
          } else if(angle >= 11.0f * offset && angle < 13.0f * offset) {
            row = 6; 
            angle_offset = -12.0f * offset; 
          } else {
            row = 5; 
            angle_offset = -14.0f * offset; 
          }
          column = film_strip.getFrame() % type.getColumns();
          column = column + (getActionState() == UnitObject.ActionState.WALKING ? 1 : 0);
          column = column % type.getColumns();
          film_strip.setFrame(row * type.getColumns() + column);
          break;
        default: break;
      }
      // Resets rather than subtracting, so any time beyond the four periods is dropped.
      last_frame_time = 0;
    }
  }

  @Override 
  public void draw(GameCanvas canvas) { 
    // An invisible unit draws nothing; its physics and update still run.
    if(!is_invisible) {
      int offsetx = 0; 
      int offsety = 0; 
      switch(type) { 
        case HUNTER: 
          // Shifts the origin by half the size difference between the body texture region and the
          // current strip frame.
          offsetx = -(texture.getRegionWidth() - film_strip.getRegionWidth())/2;
          offsety = -(texture.getRegionHeight() - film_strip.getRegionHeight())/2;      
          // A dying hunter shows the death strip in place of its body frames.
          canvas.draw(getActionState() == UnitObject.ActionState.DYING ? death_strip : film_strip, tint, origin.x + offsetx, origin.y + offsety,
            getX(), getY(), angle + angle_offset, drawScale.x, drawScale.y);
          break;
        case ROBOT: 
          offsetx = -(texture.getRegionWidth() - film_strip.getRegionWidth())/2;
          offsety = -(texture.getRegionHeight() - film_strip.getRegionHeight())/2;      
          canvas.draw(film_strip, tint, origin.x + offsetx, origin.y + offsety,
            getX(), getY(), angle + angle_offset, drawScale.x, drawScale.y);
          // Robot, truck and tank draw the death strip over the last body frame, using the same
          // origin shift.
          if(getActionState() == UnitObject.ActionState.DYING) { // draw the death animation when we are dying ...
            canvas.draw(death_strip, tint, origin.x + offsetx, origin.y + offsety,
              getX(), getY(), angle + angle_offset, drawScale.x, drawScale.y);
          } 
          break;
        case TRUCK: 
          // Truck and tank bodies rotate with the physics orientation, not the aim angle, so the
          // body faces where it drives.
          canvas.draw(film_strip, tint, origin.x + offsetx, origin.y + offsety,
            getX(), getY(), getOrientation() + angle_offset, drawScale.x, drawScale.y);
          if(getActionState() == UnitObject.ActionState.DYING) { // draw the death animation when we are dying ...
            canvas.draw(death_strip, tint, origin.x + offsetx, origin.y + offsety,
              getX(), getY(), angle + angle_offset, drawScale.x, drawScale.y);
          } 
          break;
        case TANK: 
          // Recomputed every draw so the gun pivot stays in step with the current radius.
          shoot_offset.set(0, -1.0f * (getRadius() * 9.0f / 16.0f) );
          canvas.draw(film_strip, tint, origin.x + offsetx, origin.y + offsety,
            getX(), getY(), getOrientation() + angle_offset, drawScale.x, drawScale.y);
          // Recentres on the turret texture (slot 26) and shifts it a further 3/16 of its height
          // so it pivots near its base.
          offsetx = -(texture.getRegionWidth() - unit_textures[26].getWidth())/2; 
          offsety = -(texture.getRegionHeight() - unit_textures[26].getHeight())/2;
          offsety = offsety -  ( unit_textures[26].getHeight() * 3 / 16);
          // The turret pivots at getShootCenter and rotates with the aim angle, independently of
          // the hull.
          canvas.draw(unit_textures[26], tint, origin.x + offsetx, origin.y + offsety, 
            getShootCenter().x, getShootCenter().y, angle + angle_offset, drawScale.x, drawScale.y);
          if(getActionState() == UnitObject.ActionState.DYING) { // draw the death animation when we are dying ...
            canvas.draw(death_strip, tint, origin.x + offsetx, origin.y + offsety,
              getX(), getY(), angle + angle_offset, drawScale.x, drawScale.y);
          } 
          break;
        case CAPTIVE: 
          // The captive's current frame is drawn first, then a health overlay frame on top of it.
          if(getActionState() == ActionState.CAPTIVE) {
            canvas.draw(film_strip, tint, origin.x + offsetx, origin.y + offsety,
              getX(), getY(), angle_offset, drawScale.x, drawScale.y);
            int frame = film_strip.getFrame();
            // Maps health to overlay frames 0–5: full health gives 5 - 5 = 0, half health gives 5
            // - ceil(2.5) = 2, zero health gives 5.
            film_strip.setFrame(5-(int)Math.ceil(5.0f*getHitpoints()/getMaxHitpoints()));
            canvas.draw(film_strip, tint, origin.x + offsetx, origin.y + offsety,
              getX(), getY(), angle_offset, drawScale.x, drawScale.y);
            // Restores the animation frame so the overlay choice does not disturb the column
            // update reads next step.
            film_strip.setFrame(frame); 
          } else if(getActionState() == ActionState.STANDING) {
            // During the first half of the death strip (frames 0–6 of 14), frame 5 is drawn
            // beneath the animating frame.
            if(death_strip.getFrame() < death_strip.getSize()/2) {
              int frame = film_strip.getFrame();
              film_strip.setFrame(5);
              canvas.draw(film_strip, tint, origin.x + offsetx, origin.y + offsety,
                getX(), getY(), angle_offset, drawScale.x, drawScale.y);
              film_strip.setFrame(frame);
            } 
            canvas.draw(film_strip, tint, origin.x + offsetx, origin.y + offsety,
              getX(), getY(), angle_offset, drawScale.x, drawScale.y);
            canvas.draw(death_strip, tint, origin.x + offsetx, origin.y + offsety,
              getX(), getY(), angle + angle_offset, drawScale.x, drawScale.y);
          } else {
            canvas.draw(film_strip, tint, origin.x + offsetx, origin.y + offsety,
              getX(), getY(), angle_offset, drawScale.x, drawScale.y);
          }
          break; 
        case GHOST: 
          offsetx = -(texture.getRegionWidth() - film_strip.getRegionWidth())/2;
          offsety = -(texture.getRegionHeight() - film_strip.getRegionHeight())/2;      
          canvas.draw(film_strip, tint, origin.x + offsetx, origin.y + offsety,
            getX(), getY(), angle + angle_offset, drawScale.x, drawScale.y);
          break; 
        default: break; 
      }
    }
  }

  @Override 
  public void drawMetrics(GameCanvas canvas) {
    // Half the width of slot 14 is used as the origin on both axes; the bar sits 0.6 world units
    // below the body centre.
    float HP_ORIGIN_PIXELS = unit_textures[14].getWidth()/2;
    float HP_OFFSET_X = 0; 
    float HP_OFFSET_Y = 0.6f; 
    float bodyX = getBody().getWorldCenter().x; 
    float bodyY = getBody().getWorldCenter().y; 
    // Bar size follows the unit radius, so larger units get wider bars.
    float scale_x = 1.2f * getRadius();
    float scale_y = 0.5f * getRadius();

    // Both halves require tangibility and between them cover every ghost and possession
    // combination, so bars are drawn exactly when the unit is tangible.
    if(isTangible() && (!isGhost() && !isPossessed()) || ((isPossessed() || isGhost()) && isTangible())) {
      // Thresholds use integer division, e.g. max 20 gives cut-offs 18, 16, … 2: 19 hitpoints
      // picks slot 14, 18 picks slot 15, and 2 or fewer picks slot 23.
      if(hitpoints > getMaxHitpoints() * 9/10) {
        canvas.draw(unit_textures[14], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      } else if (hitpoints > getMaxHitpoints() * 8/10) {
        canvas.draw(unit_textures[15], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      } else if (hitpoints > getMaxHitpoints() * 7/10) {
        canvas.draw(unit_textures[16], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      } else if (hitpoints > getMaxHitpoints() * 6/10) {
        canvas.draw(unit_textures[17], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      } else if (hitpoints > getMaxHitpoints() * 5/10) {
        canvas.draw(unit_textures[18], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      } else if (hitpoints > getMaxHitpoints() * 4/10) {
        canvas.draw(unit_textures[19], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      } else if (hitpoints > getMaxHitpoints() * 3/10) {
        canvas.draw(unit_textures[20], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      } else if (hitpoints > getMaxHitpoints() * 2/10) {
        canvas.draw(unit_textures[21], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      } else if (hitpoints > getMaxHitpoints() * 1/10) {
        canvas.draw(unit_textures[22], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      } else {
          canvas.draw(unit_textures[23], Color.WHITE, HP_ORIGIN_PIXELS, HP_ORIGIN_PIXELS, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      }

      // can be possessed symbol 

      scale_x = 8.0f * getRadius();
      scale_y = 2.0f * getRadius();
      // The possession marker is drawn for every non-ghost unit not currently possessed, tinted
      // with metric_tint, at 8r by 2r scaled by drawScale.
      if(type != UnitType.GHOST && !isPossessed()) {
        canvas.draw(unit_textures[29], metric_tint, unit_textures[29].getWidth() / 2, unit_textures[29].getHeight() / 2, bodyX - HP_OFFSET_X, bodyY - HP_OFFSET_Y, 0, scale_x * drawScale.x, scale_y * drawScale.y);
      }  

    }
  }

  // ------------ ACTIVATABLE -------------- // 
  /** Whether the obstacle is tangible */
  public boolean isTangible() {
    // A tangible unit is one whose fixture is not a sensor; the two methods below are exact
    // inverses.
    return !isSensor();
  }

  /** Sets whether the obstacle is tangible */
  public void setTangibility(boolean value) {
    setSensor(!value);
  }
  //------------------------------------------//

  public boolean isPossessed() {
    return possessed;
  }

  public void setPossessed(boolean value) {
    possessed = value;
  }

  public boolean isInPossessionRange() {
    return inPossessionRange;
  }

  public void setInPossessionRange(boolean value) {
    inPossessionRange = value; 
  }

  public boolean canFire() {
    // Firing needs both a real bullet type and an expired recharge timer; update is what runs the
    // timer down.
    return type.getBulletType() != BulletType.NONE && rechargeTimeLeft <= 0; 
  }

  public void setRechargeTimeLeftToMax() {
    // Restarts the cooldown from the type's recharge time; canFire stays false until update has
    // subtracted that much time.
    rechargeTimeLeft = type.getRechargeTime();
  }

  public void setDamagedBlinkTimeLeftToMax() {
    // Starts a 0.15 s blink that update counts down.
    damagedBlinkTimeLeft = DAMAGED_BLINK_TIME; 
  }

  public float getDamagedBlinkTimeLeft() {
    return damagedBlinkTimeLeft; 
  }

  public int getEctoplasmCost() {
    return type.getEctoplasmCost();
  }

  /**
   * Set radius by scale
   * Updates the radius and draw scale of the unit based on scale. 
   */
   public void setRadiusByScale(float scalex, float scaley) { 
    // Fits the circle inside the scaled frame, e.g. a 64×48 frame at scale 1 gives radius 24 and
    // drawScale (0.75, 1.0); at scale 2 the radius is 12.
    float radius = Math.min(film_strip.getRegionWidth()/scalex, film_strip.getRegionHeight()/scaley) / 2.0f; 
    setRadius(radius);
    drawScale = new Vector2(2.0f * radius / film_strip.getRegionWidth(), 2.0f * radius / film_strip.getRegionHeight()); 
  }

  // Serialization Utils
  public void write(Json json) { 
    // Fields are written in the order type, position, patrol_path, and read relies on that exact
    // order, so any change must be made in both methods.
    json.writeValue("type", this.type); 
    json.writeValue("position", this.getPosition()); 
    json.writeArrayStart("patrol_path");
    for(int i = 0; i < this.ai.getPatrolPath().getCount(); i++) { 
      json.writeValue(this.ai.getPatrolPath().get(i).getPosition());
    }
    json.writeArrayEnd();
    // The class tag is written after the data fields, so read's sequential walk never reaches it.
    json.writeType(this.getClass()); 
  }

  public void read(Json json, JsonValue jsonData) { 
    // Walks the children by position, not by name: the first is the type, the second the position,
    // the third the patrol path array.
    JsonValue current = jsonData.child();
    type = UnitType.valueOf(current.asString()); 
    // Health, physics parameters and the body texture are rebuilt from the restored type instead
    // of being read from the file.
    hitpoints = type.getMaxHitpoints();   
    setDensity(type.getDensity());
    setFriction(type.getFriction());
    setRestitution(type.getRestitution());
    setTexture(new FilmStrip(type.getTexture(), type.getRows(), type.getColumns(), type.getSize()));
    current = current.next();
    setPosition(DispossessedUtils.readVector2(cache, current)); 
    current = current.next(); 
    // now read in the array of patrol path positions
    current = current.child(); 
    while(current != null) { 
      Vector2 temp = new Vector2(); 
      DispossessedUtils.readVector2(temp, current);
      // Appends to the existing list without clearing it first.
      ai.patrolPathPositions.add(temp);
      current = current.next();
    }
  }

  public void setMeasureRange(boolean value) {
    inMeasureRange = value;
  }

  public void setInvisible(boolean is_invisible) {
    this.is_invisible = is_invisible;
  }

   /**
   * Returns the state machine using the location steering and finite state logic
   *
   * @return the state machine using the location steering and finite state logic
   */
  public StateMachine<UnitObject> getStateMachine () {
    return stateMachine;
  }

  @Override
  public float getMaxLinearSpeed() {
    // Steering speed limit comes straight from the type; the setters below throw because these
    // limits are derived, not stored.
    return type.getMaxVelocity();
  }

  @Override
  public void setMaxLinearSpeed(float maxLinearSpeed) {
    throw new UnsupportedOperationException();
  }

  @Override
  public float getMaxLinearAcceleration() {
     // Acceleration follows a = F/m, e.g. thrust 10 on mass 2 allows 5.
     return type.getThrust() / getMass();
  }

  @Override
  public void setMaxLinearAcceleration(float maxLinearAcceleration) {
    throw new UnsupportedOperationException();
  }

  @Override
  public float getMaxAngularSpeed() {
    // Zero angular limits mean steering behaviours get no angular budget from this unit.
    return 0;
  }

  @Override
  public void setMaxAngularSpeed(float maxAngularSpeed) {
    throw new UnsupportedOperationException();
  }

  @Override
  public float getMaxAngularAcceleration() {
    return 0;
  }

  @Override
  public void setMaxAngularAcceleration(float maxAngularAcceleration) {
    throw new UnsupportedOperationException();
  }

  @Override
  public float getBoundingRadius() {
    // Steering treats the unit's physics radius as its bounding circle.
    return getRadius();
  }

  @Override
  public boolean isTagged() {
    // Tag state for gdx-ai proximity and group behaviours, held per unit.
    return steeringTag;
  }

  @Override
  public void setTagged(boolean tagged) {
    steeringTag = tagged;
  }

  @Override
  public Vector2 newVector() {
    return new Vector2();
  }

  @Override
  public float vectorToAngle(Vector2 vector) {
    return vector.angleRad();
  }

  @Override
  public Vector2 angleToVector(Vector2 outVector, float angle){
    // setAngleRad keeps a vector's length, so a zero vector would stay zero; it is first set to
    // (1,0), so angle π/2 returns (0,1). Non-zero vectors keep their length.
    if(outVector.epsilonEquals(Vector2.Zero, 1e-4f)){ // if we have a newVector() style zero vector
      outVector.set(1f,0f); // set it to a non-zero
    }
    return outVector.setAngleRad(angle);
  }

  @Override
  public boolean reportNeighbor(Steerable<Vector2> neighbor) {
    // Every neighbour the proximity reports is counted.
    return true; //Should ideally check if its actually a neighbor. Ideally, all proximities should have equal radii. 
  }

  private float torque = 0; 

  public float getTorqueThrust() {
    // These vehicle-only checks run only when Java assertions are enabled; otherwise non-vehicles
    // read and write the type values unchecked.
    assert(type.isVehicle()); 
    return type.getTorqueThrust();
  }

  public void setTorqueThrust(float value) {
    assert(type.isVehicle());
    type.setTorqueThrust(value);
  }

  /** Get the torque of the vehicle */
  public float getTorque() {
    assert(type.isVehicle());
    // Per-unit torque that applyForce applies on every step for vehicles.
    return torque;
  }

  /** Set the torque of the vehicle */
  public void setTorque(float torque) {
    assert(type.isVehicle());
    this.torque = torque;
  }

  /** Get the slide velocity */
  public float getMinSkidVelocity() {
    assert(type.isVehicle());
    return type.getMinSkidVel();
  }

  /** Set the slide velocity */
  public void setMinSkidVelocity(float value) {
    assert(type.isVehicle());
    type.setMinSkidVel(value);
  }

  /** Get the slide velocity squared */
  public float getMinSkidVel2() {
    assert(type.isVehicle());
    // Squared skid threshold, compared with the squared speed in applyForce.
    return type.getMinSkidVel2();
  }

  /**
   * Get the unit's lateral damping.
   */
  public float getLatDamping() {
    assert(type.isVehicle());
    return type.getLatDamping();
  }

  void setLatDamping(float value) {
    assert(type.isVehicle());
    type.setLatDamping(value);
  }

  /**
   * Velocity minus its projection onto the orientation axis, leaving the perpendicular component.
   */
  public Vector2 getForwardVel() {
    assert(type.isVehicle());
    return getLinearVelocity().sub(getLatVel());
  }

  /**
   * Projects velocity onto the unit vector at getOrientation(), e.g. orientation 0 and velocity
   * (3,4) give (3,0). The returned vector is the shared vector_cache, so the next call overwrites
   * it and callers must copy it if they keep it.
   */
  public Vector2 getLatVel() {
    assert(type.isVehicle());
    vector_cache.set(1, 0);
    vector_cache.setAngleRad(getOrientation());
    vector_cache.scl(vector_cache.dot(getLinearVelocity()));
    return vector_cache;
  }

  private Vector2 vector_cache = new Vector2(); 
  /** Get if we can do runover */
  public boolean canRunover(Vector2 relative_velocity) {
    // Requires a vehicle whose own squared speed and squared speed relative to the given velocity
    // both reach the squared threshold.
    return type.isVehicle() && getLinearVelocity().sub(relative_velocity).len2() >= type.getRunoverThreshold2() &&
      getLinearVelocity().len2() >= type.getRunoverThreshold2();
  }
  /** Get the impact damage */
  public int getDamageOnImpact() {
    assert type.isVehicle();
    // Damage grows with speed and is truncated, e.g. speed 3.5 with multiplier 4 gives 14.
    return (int) (getLinearVelocity().len() * type.getImpactMultiplier());
  }

  /** Get the runover damage */
  public int getDamageOnRunover() {
    assert type.isVehicle();
    // Runover damage is a flat amount set on the type, independent of speed.
    return type.getRunoverDamage();
  }

  public enum ActionState {
    STANDING, WALKING, DYING, DEAD, CAPTIVE
  }

  /**
   * Drives sprite row and strip selection in update and draw, and the switch to DEAD when a death
   * strip finishes.
   */
  private ActionState action_state;

  public ActionState getActionState() { 
    return action_state;
  }

  public void setActionState(ActionState value) { 
    action_state = value; 
  }

  public boolean isPossessable() {
    return type.isPossessable();
  }

  public UnitType getType() { 
    return type;
  }

  public Vector2 getShootDirection() { 
    // Unit vector from the gun pivot to the target; update derives the aim angle and sprite row
    // from it.
    return getTarget().sub(getShootCenter()).nor(); 
  }

  public Vector2 getShootCenter() {
    // The body-space offset is rotated by orientation and moved to the body position; for
    // non-tanks this is just the position.
    return shoot_offset.cpy().rotateRad(getOrientation()).add(getPosition());
  }

  public Vector2 getShootPosition() {
    // Bullets spawn one shoot radius along the aim direction, clear of both the unit and the
    // bullet's own radius.
    return getShootDirection().scl(getShootRadius()).add(getShootCenter()); 
  }

  public float getShootRadius() {
    float unit_arm; 
    switch(type) { 
      case TANK: 
        // A tank's reach is its radius scaled by turret height over body frame height.
        unit_arm = getRadius() * unit_textures[26].getHeight() / texture.getRegionHeight(); 
        break; 
      default: 
        unit_arm = getRadius(); 
        break; 
    }
    float bullet_arm = getBulletType().getRadius();
    return unit_arm + bullet_arm;
  }

  public static void setHardMode(boolean is_hard) { 
    // Static, so the flag is shared by all units.
    hard_mode = is_hard; 
  }

  public static boolean isHardMode() { 
    return hard_mode; 
  }

  public void setMetricTint(Color tint) {
    // Copies the colour into the owned instance, so later changes to the argument do not affect
    // the marker.
    this.metric_tint.set(tint); 
  }

  public int getCellSize(float cellDimension) { 
    // Grid cells the unit's diameter spans, rounded up, e.g. radius 0.6 on 0.5-wide cells gives
    // ceil(2.4) = 3.
    return (int)Math.ceil(getRadius() * 2 / cellDimension); 
  }

  public boolean isEnemy() { 
    // Enemy status is fixed by the type, not tracked per unit.
    return type.isEnemy(); 
  }

}
