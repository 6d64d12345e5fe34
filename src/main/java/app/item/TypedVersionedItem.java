package app.item;

/**
 * For items that need versioning
 */
public interface TypedVersionedItem extends TypeProvider, Versioned {
    /**
     * Return true if the item is enabled
     *
     * @return  true if item enabled, false if disabled
     */
    boolean isEnabled();
}
