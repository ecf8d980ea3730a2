/*
 * Runs each unit through spawn, patrol, chase, strafe and attack as an enum of libGDX AI states,
 * using delayed telegrams with numeric codes as timers. Each constant's enter schedules its own
 * timeout messages, and each constant's onMessage first passes the telegram to the shared
 * onMessage. The shared onMessage handles the repeating message 0 re-pathing tick and PATROL's
 * alert and recruitment messages. The world, pathfinder, smoother, Box2D raycaster and steering
 * controller are static and set by init, so init must run before any state is entered. The scratch
 * vectors, the ray and the neighbour list are also static and shared by every unit and call. The
 * enum also serves as the Box2D AABB query callback that collects nearby units for CHASE
 * recruitment.
 */
package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.pfa.Heuristic;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cs3152.lab4.dispossessed.DispossessedWorld;
import edu.nornedor.cs3152.lab4.dispossessed.UnitObject;
import edu.nornedor.cs3152.lab4.utils.RandomController;

/**
 * Finite state machine used by Unit Objects
 *
 */
public enum UnitState implements State<UnitObject>, QueryCallback {
    //UnitObject is the entity

    /**
     * UnitObject is spawning. Can't do anything until the spawn time ends.
     */
    SPAWN() {
        @Override
        public void enter(UnitObject entity) {
            super.enter(entity);
            // The delay is rolled between one tenth of SPAWN_TIME and the full SPAWN_TIME; for
            // example, a SPAWN_TIME of 5 gives bounds of 0.5 and 5 seconds.
            float time = RandomController.rollFloat(entity.ai.SPAWN_TIME * .1f, entity.ai.SPAWN_TIME);
            // Message 7: stop spawning
            messageManager.dispatchMessage(time, null, entity.getStateMachine(), 7, null);
        }

        @Override
        public boolean onMessage(UnitObject entity, Telegram telegram) {
            // The shared handler only acts on message 0, and SPAWN only starts that tick when it
            // ends, so in practice SPAWN falls through to its own check.
            if (super.onMessage(entity, telegram)) {
                return true;
            }
            // This one dispatch starts the message 0 tick a second later. The shared handler
            // re-sends that tick every TICK_TIME, so it keeps running for the rest of the unit's
            // life.
            if (telegram.message == 7) {
                // Message 0: decide
                messageManager.dispatchMessage(1.0f, null, entity.getStateMachine(), 0, null);
                entity.getStateMachine().changeState(UnitState.PATROL);
                return true;
            }
            return false;
        }

    },

    /**
     * Follows a set patrol route
     */
    PATROL() {
        /**
         * Switches to CHASE once the Ghost is within sense range and in line of sight.
         */
        @Override
        public void update(UnitObject entity) {
            super.update(entity);
            Ray<Vector2> ray = getRayToGhost(entity);
            // Squared distances are compared, which avoids a square root. The ghost must be both
            // in range and unblocked by the raycaster.
            if (lengthOfRay2(ray) <= entity.ai.getSenseRange2() && !raycaster.collides(ray)) {
                entity.getStateMachine().changeState(UnitState.CHASE);
            } else {
                updateSteering(entity);
                FollowPath<Vector2, LinePath.LinePathParam> followPathSB = steeringController.getFollowPathBehavior(entity);
                // A squared distance below 0.01 means the unit is within 0.1 units of the path's
                // end point.
                if (followPathSB != null && followPathSB.getPath().getEndPoint().dst2(entity.getPosition()) < 0.01f) {
                    // We've reached the end of the patrol path, try to go back to start
                    entity.ai.setPath(null);
                    findPathToPatrolPoint(entity);
                }
            }
        }

        @Override
        public void enter(UnitObject entity) {
            super.enter(entity);
            findPathToPatrolPoint(entity);
            if (entity.ai.recruited) {
                // Message 6: recruitment ends
                messageManager.dispatchMessage(RECRUIT_RESET_TIME, null, entity.getStateMachine(), 6, entity.ai.stateCounter);
            }
        }

        @Override
        public void exit(UnitObject entity) {
            super.exit(entity);
            entity.ai.searchingForPlayer = false;
        }

        @Override
        public boolean onMessage(UnitObject entity, Telegram telegram) {
            if (super.onMessage(entity, telegram)) {
                return true;
            }
            // The shared handler returns true for message 0 unless it fails to find a path, so
            // this retry toward a patrol point only runs after such a failure.
            if (telegram.message == 0) {
                findPathToPatrolPoint(entity);
            } else if (telegram.message == 6 ) {
                // A counter mismatch means the unit has changed state since the message was sent,
                // so the stale message is ignored.
                if (((Integer) telegram.extraInfo).equals(entity.ai.stateCounter)) {
                    entity.ai.recruited = false;
                }
            }
            return false;
        }

    },

    /**
     * Run towards the Ghost using pathfinding, etc
     */
    CHASE() {
        @Override
        public void update(UnitObject entity) {
            super.update(entity);
            Ray<Vector2> ray = getRayToGhost(entity);
            boolean obstructed = raycaster.collides(ray);
            if (!obstructed) {
                if (entity.ai.searchingForPlayer && lengthOfRay2(ray) <= entity.ai.getSenseRange2()) {

                }
                // Attack needs both a clear line and a squared distance within ATTACK_RANGE_2.
                if (lengthOfRay2(ray) <= entity.ai.ATTACK_RANGE_2) {
                    entity.getStateMachine().changeState(UnitState.ATTACK);
                    return;
                }
            } else if (!entity.ai.searchingForPlayer){
                entity.ai.searchingForPlayer = true;
                entity.ai.setGoalNode(d_world.getGraph().getNodeByPosition(ray.end.x, ray.end.y));
                findPathToNode(entity, entity.ai.getGoalNode());
                steeringController.followPath(entity);
            }

            updateSteering(entity);

            FollowPath<Vector2, LinePath.LinePathParam> followPathSB = steeringController.getFollowPathBehavior(entity);
            // The threshold of 1.0 is a squared distance, so it means the unit is within one unit
            // of the path's end.
            if (followPathSB != null && followPathSB.getPath().getEndPoint().dst2(entity.getPosition()) < 1.0f) {
                // We've reached the end of the path, try to compute a new chase path if possible
                steeringController.stopFollowingPath(entity);
                // A TRACKING unit replans toward the ghost if it was not searching or can see the
                // ghost again. Otherwise PATROL is queued in nextState, and the shared message 0
                // handler applies it on its next tick, up to TICK_TIME later.
                if (entity.ai.hasProperty(UnitAIModel.AIProperty.TRACKING) && (!entity.ai.searchingForPlayer || !obstructed)) {
                    entity.ai.searchingForPlayer = false;
                    entity.ai.setGoalNode(d_world.getGraph().getNodeByPosition(ray.end.x, ray.end.y));
                    findPathToNode(entity, entity.ai.getGoalNode());
                    steeringController.followPath(entity);
                } else {
                    entity.ai.nextState = UnitState.PATROL;
                }
            } else if (followPathSB == null || entity.ai.getPath() == null) {
                entity.ai.nextState = UnitState.PATROL;
            }
        }

        @Override
        public void enter(UnitObject entity) {
            super.enter(entity);
            // Compute path to calculated nearest point
            Ray<Vector2> ray = getRayToGhost(entity);
            boolean obstructed = raycaster.collides(ray);
            // A new path is planned if the ghost is visible, or if a TRACKING unit is not already
            // searching. Otherwise the unit keeps heading to the end of any path it already has.
            if (!obstructed || (entity.ai.hasProperty(UnitAIModel.AIProperty.TRACKING) && !entity.ai.searchingForPlayer)) {
                Vector2 pos = ray.end;
                if (entity.ai.hasProperty(UnitAIModel.AIProperty.ZIGZAG_CHASE)) {
                    // ZIGZAG_CHASE aims up to 3 units to either side of the midpoint between the
                    // unit and the ghost, instead of at the ghost itself.
                    pos = getNearbyPerpendicularPoint(d_world.getGhost().getPosition(), entity.getPosition(), 3.0f);
                }
                entity.ai.setGoalNode(d_world.getGraph().getNodeByPosition(pos.x, pos.y));
                findPathToNode(entity, entity.ai.getGoalNode());
                steeringController.followPath(entity);
                // A TRACKING unit that entered without sight starts out in search mode, so update
                // does not immediately replan.
                entity.ai.searchingForPlayer = obstructed;
            } else if (entity.ai.getPath() != null){
                entity.ai.setGoalNode(entity.ai.getPath().get(entity.ai.getPath().getCount() - 1));
                findPathToNode(entity, entity.ai.getGoalNode());
                steeringController.followPath(entity);
            }
            // A recruited unit does not recruit others. Each neighbour's recruited flag is set
            // before its message is sent, so when that neighbour enters CHASE it will not pass the
            // recruitment on further.
            if (!entity.ai.recruited) {
                neighbors.clear();
                // The query box is a square of side twice the sense range, centred on the unit.
                // Units near its corners can be up to about 1.41 times the range away, and
                // reportFixture fills neighbors with what it finds.
                d_world.getWorld().QueryAABB(this, entity.getPosition().x - entity.ai.getSenseRange(), entity.getPosition().y - entity.ai.getSenseRange()
                        , entity.getPosition().x + entity.ai.getSenseRange(), entity.getPosition().y + entity.ai.getSenseRange());
                for (UnitObject neighbor: neighbors){
                    // The box holds the unit itself too, which recruits no one.
                    if (neighbor == entity) {
                        continue;
                    }
                    neighbor.ai.recruited = true;
                    // Message 5: recruited
                    messageManager.dispatchMessage(0.5f, null, neighbor.getStateMachine(), 5, null);
                }
            }
            // A later entry into PATROL at HIGH alert schedules the drop back to LOW alert.
            entity.ai.setAlertLevel(UnitAIModel.AlertLevel.HIGH);
        }

        @Override
        public boolean onMessage(UnitObject entity, Telegram telegram) {
            if (super.onMessage(entity, telegram)) {
                return true;
            }
            return false;
        }
    },

    /**
     * Run around the Ghost because we're in attack range
     */
    STRAFE() {
        @Override
        public void update(UnitObject entity) {
            super.update(entity);
            // The movement direction is the unit's own one, which the last message 3 set.
            entity.ai.setMovement(entity.ai.getHorizontal(), entity.ai.getVertical());
        }

        @Override
        public void enter(UnitObject entity) {
            super.enter(entity);
            // Strafing lasts a rolled time between half and one and a half times STRAFE_TIME.
            float time = RandomController.rollFloat(entity.ai.STRAFE_TIME * .5f, entity.ai.STRAFE_TIME * 1.5f);
            // Message 1: stop strafing, message 3: switch strafe direction
            messageManager.dispatchMessage(time, null, entity.getStateMachine(), 1, entity.ai.stateCounter);
            // Message 3 re-sends itself every 0.25 seconds while in STRAFE. Other states return
            // false for code 3 and do not re-send it, so the chain ends when the unit leaves
            // STRAFE.
            messageManager.dispatchMessage(STRAFE_SWITCH_DIR_TIME, null, entity.getStateMachine(), 3, null);
        }

        @Override
        public boolean onMessage(UnitObject entity, Telegram telegram) {
            if (super.onMessage(entity, telegram)) {
                return true;
            }
            switch (telegram.message) {
                case 1:
                    if (((Integer) telegram.extraInfo).equals(entity.ai.stateCounter)) {
                        Ray<Vector2> ray = getRayToGhost(entity);
                        boolean obstructed = raycaster.collides(ray);
                        // The negated comparison is the same as requiring the squared distance to
                        // be within ATTACK_RANGE_2.
                        if (!obstructed && !(lengthOfRay2(ray) > entity.ai.ATTACK_RANGE_2)) {
                            entity.getStateMachine().changeState(UnitState.ATTACK);
                        } else {
                            entity.getStateMachine().changeState(UnitState.CHASE);
                        }
                    }
                    // The message counts as handled even when it is stale and causes no change.
                    return true;
                case 3:
                    entity.ai.setTargetPosition(d_world.getGhost().getPosition());
                    // libGDX rotate90 turns the vector counter-clockwise for a non-negative
                    // argument and clockwise for a negative one, so the rolled value picks which
                    // side to circle. The result keeps the length of the offset to the ghost.
                    cache.set(entity.ai.getTargetPosition()).sub(entity.getPosition()).rotate90(RandomController.rollInt(-1, 0));
                    entity.ai.setMovement(cache.x, cache.y);
                    messageManager.dispatchMessage(STRAFE_SWITCH_DIR_TIME, null, entity.getStateMachine(), 3, null);
                    return true;
            }
            return false;
        }

        @Override
        public void exit(UnitObject entity) {
            super.exit(entity);
            entity.ai.searchingForPlayer = false;
        }
    },

    /**
     * Fire at the Ghost
     */
    ATTACK() {
        @Override
        public void update(UnitObject entity) {
            super.update(entity);
            entity.ai.setFiring(true);
            // The target is refreshed every frame, so the unit keeps aiming while the ghost moves.
            entity.ai.setTargetPosition(d_world.getGhost().getPosition());
        }

        @Override
        public void enter(UnitObject entity) {
            super.enter(entity);
            // Firing lasts a rolled time between half and one and a half times ATTACK_TIME.
            float time = RandomController.rollFloat(entity.ai.ATTACK_TIME * .5f, entity.ai.ATTACK_TIME * 1.5f);
            // Message 2: stop firing
            messageManager.dispatchMessage(time, null, entity.getStateMachine(), 2, null);
        }

        @Override
        public void exit(UnitObject entity) {
            super.exit(entity);
            entity.ai.setFiring(false);
            // Firing stops and the target is cleared on exit, so the next state starts without a
            // target.
            entity.ai.setTargetPosition(null);
            entity.ai.searchingForPlayer = false;
        }

        @Override
        public boolean onMessage(UnitObject entity, Telegram telegram) {
            if (super.onMessage(entity, telegram)) {
                return true;
            }
            if (telegram.message == 2) {
                Ray<Vector2> ray = getRayToGhost(entity);
                // Only distance is checked here, not line of sight. A unit still in range goes
                // back to STRAFE and leaves the visibility check to STRAFE's message 1.
                if (lengthOfRay2(ray) <= entity.ai.ATTACK_RANGE_2) {
                    entity.getStateMachine().changeState(UnitState.STRAFE);
                } else {
                    entity.getStateMachine().changeState(UnitState.CHASE);
                }
                return true;
            }
            return false;
        }
    },
    ;

    private static final int TIMEOUT = 1000000;
    /**
     * This is the period, in seconds, of the repeating message 0 re-pathing tick.
     */
    private static final float TICK_TIME = 1.0f;
    private static final float STRAFE_SWITCH_DIR_TIME = 0.25f;
    private static final float LOW_ALERT_TIME = 10.0f;
    /**
     * This is how long, in seconds, a recruited unit stays marked before PATROL clears the flag
     * with message 6.
     */
    private static final float RECRUIT_RESET_TIME = 2.0f;


    /**
     * This field and the helpers below stay null until init runs.
     */
    private static DispossessedWorld d_world;
    private static MessageManager messageManager = MessageManager.getInstance();
    private static WorldIndexedAStarPathFinder pathfinder;
    private static Heuristic<WorldGraphNode> heuristic;
    private static WorldPathSmoother pathSmoother;
    private static Box2dRaycastCollisionDetector raycaster;
    private static SteeringController steeringController;
    /**
     * These scratch objects are shared by every call. A vector or ray returned from getRayToGhost
     * or getNearbyPerpendicularPoint is overwritten by the next helper call, and lengthOfRay2
     * overwrites cache.
     */
    private static Vector2 cache = new Vector2();
    private static Vector2 cache2 = new Vector2();
    private static Ray<Vector2> cacheRay = new Ray<Vector2>(new Vector2(), new Vector2());
    private static Array<UnitObject> neighbors = new Array<UnitObject>();

    @Override
    public void update(UnitObject entity){}

    @Override
    public void enter(UnitObject entity) {
        // Every entry bumps the counter, so timed messages tagged with an older value can be
        // recognised as stale, and drops a state queued for the state left.
        entity.ai.stateCounter++;
        entity.ai.nextState = null;
        entity.ai.setSteeringBehavior(this);
        // Only PATROL reacts to entering at HIGH alert. It schedules the drop to LOW alert
        // LOW_ALERT_TIME seconds later.
        if (entity.ai.getAlertLevel() == UnitAIModel.AlertLevel.HIGH) {
            switch (this) {
                case PATROL:
                    // Message 4: drop to low alert
                    messageManager.dispatchMessage(LOW_ALERT_TIME, null, entity.getStateMachine(), 4, null);
                    break;
            }
        }
    }

    @Override
    public void exit(UnitObject entity) {
         // Cache this set of steering behaviors for this state
        entity.ai.addBehavior(this, entity.ai.getSteeringBehavior());
    }

    @Override
    public boolean onMessage(UnitObject entity, Telegram telegram) {

        // Message 0 is the shared periodic tick. It applies any queued state, replans the current
        // path and re-sends itself.
        if (telegram.message == 0) {
            // When this set of behaviors was made the next state was unknown, try to transition to it.
            if (entity.ai.nextState != null) {
                // nextState is cleared after the change as well as inside the new state's enter.
                entity.getStateMachine().changeState(entity.ai.nextState);
                entity.ai.nextState = null;
            }


            getRayToGhost(entity);
            // Replanning from the unit's current position toward the same end node keeps the path
            // current as the unit moves.
            if (entity.ai.getPath() != null) {
                // Update to a new path towards the same end point
                findPathToNode(entity, entity.ai.getPath().get(entity.ai.getPath().getCount() - 1));
                steeringController.followPath(entity);
            } else if (!findPathToNode(entity, entity.ai.getGoalNode())) {
                messageManager.dispatchMessage(TICK_TIME, null, entity.getStateMachine(), 0, null);
                return false;
            }
            // Each message 0 leads to exactly one new tick, so there is only ever one chain per
            // unit.
            messageManager.dispatchMessage(TICK_TIME, null, entity.getStateMachine(), 0, null);
            return true;
        }
        // Only PATROL handles messages 4 (drop to low alert) and 5 (recruited, so start chasing).
        switch (this) {
            case PATROL:
                switch (telegram.message) {
                    case 4:
                        entity.ai.setAlertLevel(UnitAIModel.AlertLevel.LOW);
                        return true;
                    case 5:
                        entity.getStateMachine().changeState(UnitState.CHASE);
                        return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Sets up the shared world, pathfinding and steering helpers used by all states.
     */
    public static void init(DispossessedWorld world) {
        // The state constants are shared singletons, so this one setup serves every unit.
        d_world = world;
        pathfinder = new WorldIndexedAStarPathFinder(d_world, true);
        heuristic = new ApproximateEuclideanDistance();
        pathSmoother = new WorldPathSmoother(new WorldRaycastCollisionDetector(d_world.getGraph()));
        raycaster = new Box2dRaycastCollisionDetector(d_world.getWorld());
        steeringController = new SteeringController(d_world);
        steeringController.init();
    }

    public static boolean findPathToGoal(UnitObject entity) {
        // With no goal node, false is returned without running a search.
        if (entity.ai.getGoalNode() == null) {
            return false;
        }
        return findPathToNode(entity, entity.ai.getGoalNode());
    }

    /**
     * Returns true if found
     */
    public static boolean findPathToNode(UnitObject entity, WorldGraphNode node) {
        // The search starts from the graph node under the unit's current position.
        WorldGraphNode start = d_world.getGraph().getNodeByPosition(entity.getPosition().x, entity.getPosition().y);
        WorldGraphPath path = new WorldGraphPath();

        // The NAVIGATION_PLUS property is passed to both the search and the smoothing.
        if (pathfinder.searchNodePath(entity, start, node, heuristic, path, entity.ai.hasProperty(UnitAIModel.AIProperty.NAVIGATION_PLUS))) {
            pathSmoother.smoothPath(entity, path, entity.ai.hasProperty(UnitAIModel.AIProperty.NAVIGATION_PLUS));
            // A one-node path, meaning the unit is already at the goal, is rejected and leaves the
            // previous path in place. Only a failed search clears the path.
            if (path.getCount() > 1) {
                entity.ai.setPath(path);
                steeringController.followPath(entity);
                return true;
            }
        } else {
            entity.ai.setPath(null);
        }
        return false;
    }

    /**
     * Follow path the enemy has picked to a random node.
     *
     * @param entity
     */
    private static void findPathToRandomNode(UnitObject entity) {
        // A random destination is only picked when the unit has no path, and the patrol index is
        // reset to 0 once one is found.
        if (entity.ai.getPath() == null) {
            WorldGraphNode start = d_world.getGraph().getNodeByPosition(entity.getPosition().x, entity.getPosition().y);
            WorldGraphNode end = d_world.getGraph().getRandomNode();
            WorldGraphPath path = new WorldGraphPath();

            if (pathfinder.searchNodePath(entity, start, end, heuristic, path, true)) {
                pathSmoother.smoothPath(entity, path, true);
                entity.ai.setPath(path);
                entity.ai.setPatrolIndex(0);
                steeringController.followPath(entity);
            } else {
                entity.ai.setPath(null);
            }
        }
    }

    /**
     * Wander randomly throughout the level
     */
    public static void wander(UnitObject entity) {
        // Each axis ends up at -1, 0 or 1. The first roll for an axis decides whether it moves at
        // all, and the second decides its sign.
        if (RandomController.rollBernoulli(16)) {
            int signX = RandomController.rollBernoulli(8) ? 1 : 0;
            signX *= RandomController.rollBernoulli(2) ? -1 : 1;

            int signY = RandomController.rollBernoulli(8) ? 1 : 0;
            signY *= RandomController.rollBernoulli(2) ? -1 : 1;
            entity.ai.setMovement(signX, signY);
        }
    }

    /**
     * Set the movement according the the steering behaviors specified
     * for this AI
     *
     * @param entity
     */
    private static void updateSteering(UnitObject entity) {
        steeringController.calculateSteering(entity);

        // Reuse
        cache.set(entity.ai.getLinearAcceleration());
        // Acceleration is turned into a movement input by multiplying by mass and dividing by
        // thrust. For example, an acceleration of (2,0) with mass 1 and thrust 4 gives (0.5,0).
        float x = cache.x * entity.getMass() / entity.getThrust();
        float y = cache.y * entity.getMass() / entity.getThrust();
        // A NaN appears, for example, when thrust is zero and the acceleration is zero (0/0). Such
        // a component is zeroed in both the input and the cached vector used for orientation.
        if (Float.isNaN(x)) {
            x = cache.x = 0.0f;
        }
        if (Float.isNaN(y)) {
            y = cache.y = 0.0f;
        }
        entity.ai.setMovement(x, y);
        // The unit faces along the cleaned acceleration, before it is scaled.
        entity.setOrientation(cache.angleRad());

        // See what direction to move
        cache.set(x, y);
        // The target is set one movement step ahead of the unit's position.
        entity.setTarget(entity.getPosition().add(cache));
    }

    private static Ray<Vector2> getRayToGhost(UnitObject entity) {
        Vector2 ghostPos = d_world.getGhost().getPosition();
        // The shared ray is reused, so each caller must read it before the next helper call
        // changes it.
        cacheRay.start.set(entity.getPosition());
        cacheRay.end.set(ghostPos);
        return cacheRay;
    }

    private static float lengthOfRay2(Ray<Vector2> ray) {
        // The squared length is returned, to be compared with the squared ranges.
        return cache.set(ray.start).sub(ray.end).len2();
    }

    /**
     * Can generate points that are inaccessible (beyond a wall)
     */
    private static Vector2 getNearbyPerpendicularPoint(Vector2 target, Vector2 position, float dist) {
        // The random offset lies between -dist and dist along the direction perpendicular to the
        // target.
        float rand = RandomController.rollFloat(-dist, dist);

        // For example, with the unit at (0,0), the ghost at (4,0) and a roll of 2, the
        // perpendicular (0,1) is scaled to (0,2). Adding the midpoint (2,0) gives the point (2,2).
        cache.set(target).sub(position).rotate90(0).nor().scl(rand);
        cache2.set(target).sub(position).scl(0.5f).add(position);
        cache.add(cache2);

        cacheRay.set(target, cache);
        // The point is only used if the ray from the target to it is clear; otherwise the target
        // itself is returned.
        if (raycaster.collides(cacheRay)) {
            return target;
        } else {
            return cache;
        }
    }
    /**
     * Attempt to find a path to the entity's current patrol point
     * (described by their current patrol path and patrol index).
     * If no paths are found, stop following any path.
     * @param entity
     */
    private static void findPathToPatrolPoint(UnitObject entity) {
        // The starting index is remembered so the loop stops after trying every patrol point once.
        int previousPatrolIndex = entity.ai.getPatrolIndex();

        // An empty patrol route does nothing and leaves any current path untouched.
        if (entity.ai.getPatrolPath().getCount() > 0) {
            entity.ai.setGoalNode(entity.ai.getPatrolPath().get(entity.ai.getPatrolIndex()));
            do {
                // The first reachable patrol point wins, and the patrol index is left pointing at
                // it.
                if (findPathToNode(entity, entity.ai.getGoalNode())) {
                    return;
                }
                entity.ai.incrementPatrolIndex();
                entity.ai.setGoalNode(entity.ai.getPatrolPath().get(entity.ai.getPatrolIndex()));
            } while (entity.ai.getPatrolIndex() != previousPatrolIndex);
            // If no patrol point is reachable, the unit stops following a path.
            steeringController.stopFollowingPath(entity);
        }


    }

    public boolean reportFixture(Fixture fixture) {
        // Returning true makes Box2D go on reporting every fixture in the box. Sensor fixtures are
        // skipped.
        if (fixture.isSensor()) {
            return true;
        }
        if (fixture.getBody().getUserData() instanceof UnitObject){
            UnitObject neighbor = (UnitObject) fixture.getBody().getUserData();
            neighbors.add(neighbor);
        }
        return true;
    }


}
