package app.item;

/**
 * Interface for objects that need versioning
 */
public interface Versioned {
    /**
     * Only an int is exposed. No ordering rule is set here.
     */
    int getVersionCode();
}
