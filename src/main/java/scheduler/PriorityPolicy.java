package scheduler;

import app.event2.Priority;

import java.util.Map;

/** The scheduling of every priority, with the clock the delays are measured by. */
public final class PriorityPolicy {
    public final Object clock;
    public final Map<Priority, PriorityConfig> values;

    public PriorityPolicy(Object clock, Map<Priority, PriorityConfig> values) {
        this.clock = clock;
        this.values = values;
    }

    /** The configuration of priority, or null when it has none. */
    public PriorityConfig get(Priority priority) {
        return values.get(priority);
    }
}
