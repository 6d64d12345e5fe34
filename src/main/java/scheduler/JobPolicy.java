package scheduler;

/** The conditions a scheduled upload job may wait for. */
public final class JobPolicy {
    private JobPolicy() {
    }

    public enum Constraint {
        NETWORK_UNMETERED,
        DEVICE_IDLE,
        DEVICE_CHARGING
    }
}
