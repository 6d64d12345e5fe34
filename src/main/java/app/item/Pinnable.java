package app.item;

/**
 * Unlike Expandable and LabelProvider, this is not Parcelable.
 */
public interface Pinnable {
    // true if item should be pinned
    boolean isPinned();
}
