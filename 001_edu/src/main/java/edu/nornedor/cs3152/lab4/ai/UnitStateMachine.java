package edu.nornedor.cs3152.lab4.ai;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;

/**
 * Implementation of a deterministic finite state machine.
 *
 */
public class UnitStateMachine<E> extends DefaultStateMachine<E> {

    public UnitStateMachine(E owner) {
        this(owner, null, null);
    }

    /**
     * Creates a DefaultStateMachine with the given owner at the initialState.
     *
     * @param owner
     *            The owner of the finite state machine
     * @param initialState
     *            The initial state of the finite state machine
     */
    public UnitStateMachine(E owner, State<E> initialState) {
        this(owner, initialState, null);
    }

    /**
     * Creates a DefaultStateMachine with the given owner at the initialState.
     * It also uses the given globalState.
     *
     * @param owner
     *            The owner of the finite state machine
     * @param initialState
     *            The initial state of the finite state machine
     * @param globalState
     *            The global state of the finite state machine
     */
    public UnitStateMachine(E owner, State<E> initialState, State<E> globalState) {
        super(owner, initialState, globalState);
    }

   /**
     * Updates this state machine by calling first, it calls the execute()
     * method of the globalState (if there's any) and then it calls the
     * execute() method of the current state (if there's any).
     */
    @Override
    public void update () {
        // Just enter the initial state because apparently it never really gets set into the previous state
        // before consequently leaving the initial state and since the states are singleton, the exit gets
        // called prematurely
        if (previousState == null) {
            // The constructor only stores the initial state. The first update calls enter on the
            // global state, then the current one, which starts timers such as the spawn message.
            if (globalState != null) globalState.enter(owner);
            if (currentState != null) currentState.enter(owner);
            // Marking previousState makes this run once. If currentState is null, the check
            // repeats on every update.
            previousState = currentState;
        }

        super.update();
    }
}
