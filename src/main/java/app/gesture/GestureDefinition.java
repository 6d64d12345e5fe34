package app.gesture;

/**
 * Immutable descriptor for a gesture configuration.
 */
public abstract class GestureDefinition {
    /** Registry key such as "swipe_1", "tap_single_2" or "pan". */
    public final String key;

    /**
     * The key is also the registry map key, so equal keys replace each other.
     */
    public GestureDefinition(String key) {
        this.key = key;
    }
}
