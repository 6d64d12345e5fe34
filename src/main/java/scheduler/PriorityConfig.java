package scheduler;

import java.util.Set;

/**
 * How one priority's events are scheduled: the base delay between attempts and the longest delay
 * allowed (both in ms), and the conditions the job waits for.
 */
public final class PriorityConfig {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set<JobPolicy.Constraint> flags;

    public PriorityConfig(long delta, long maxAllowedDelay, Set<JobPolicy.Constraint> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
