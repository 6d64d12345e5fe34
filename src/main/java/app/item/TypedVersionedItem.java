package app.item;

/**
 * For items that need versioning: a VersionedItem that can be disabled.
 */
public interface TypedVersionedItem extends VersionedItem {
    /**
     * Return true if the item is enabled
     *
     * @return  true if item enabled, false if disabled
     */
    boolean isEnabled();
}
