package wakelock;

/**
 * Holds a wake lock that follows the playback state; SafeRunnable kind 4 asks it to take the lock
 * ({@code update(true)}).
 */
public interface WakeLockHolder {
    /** Takes the lock when {@code held} is true, lets it go otherwise. */
    void update(boolean held);
}
