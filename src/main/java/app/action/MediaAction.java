package app.action;

/**
 * An action that a media button, a gesture or a menu entry runs.
 */
public interface MediaAction {
    void execute();

    /** Runs the action; the gesture bindings call it by this name. */
    default void perform() {
        execute();
    }
}
