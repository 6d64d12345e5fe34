package prirelor.gmmp.events;

/**
 * The player's state, posted sticky on the event bus whenever it changes: 0 stopped, 1 paused,
 * 2 playing. The service keeps one instance; the static getters answer with the state it last set,
 * so screens and receivers can ask without holding the event.
 */
public class PlayerState {
    private static volatile int currentState = 0;

    private int state;

    public PlayerState(int state) {
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        currentState = state;
    }

    /**
     * The state the service last set (0 when no service has run yet).
     */
    public static int getState() {
        return currentState;
    }

    public static int getCurrentState() {
        return currentState;
    }

    /**
     * The state this event was created or last set with.
     */
    public int getEventState() {
        return state;
    }
}
