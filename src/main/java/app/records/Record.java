package app.records;

/**
 * The coverage record of one class: its id, its name and one flag per probe, set once the probe
 * was hit.
 */
public final class Record {
    public final long id;

    public final String name;

    public final boolean[] flags;

    public Record(long id, String name, boolean[] flags) {
        this.id = id;
        this.name = name;
        this.flags = flags;
    }

    /**
     * Checks that another record of the same id describes the same class (same name and as many
     * probes) before the two are merged; throws IllegalStateException otherwise.
     */
    public void mergeFlags(int probeCount, long id, String name) {
        if (this.id != id) {
            throw new IllegalStateException(String.format("Different ids (%016x and %016x).", this.id, id));
        }
        if (!this.name.equals(name)) {
            throw new IllegalStateException(String.format("Different class names %s and %s for id %016x.", this.name, name, id));
        }
        if (this.flags.length != probeCount) {
            throw new IllegalStateException(String.format("Incompatible execution data for class %s with id %016x.", name, id));
        }
    }
}
