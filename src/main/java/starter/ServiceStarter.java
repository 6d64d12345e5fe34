package starter;

/**
 * Something that starts a service when asked; SafeRunnable kind 1 runs {@link #start()} on it.
 */
public interface ServiceStarter {
    void start();
}
