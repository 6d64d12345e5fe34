package db;

/**
 * Scheduled work run by one thread: nextDelay runs what is due at now (System.nanoTime()) and
 * gives the nanoseconds until the next task, 0 to ask again at once, or -1 when nothing is left.
 */
public interface DelayScheduler {
    long nextDelay(long now);
}
