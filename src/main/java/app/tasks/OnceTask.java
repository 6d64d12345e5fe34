package app.tasks;

/**
 * Work that runs at most once, however often runOnce is called.
 */
public interface OnceTask {
    void runOnce();
}
