package app.item;

import android.os.Parcelable;

/**
 * A changelog filter. Parcelable, so it can travel inside a Parcel.
 */
public interface Expandable extends Parcelable {
    /** Whether the changelog keeps this item. */
    boolean isExpanded(TypeProvider item);
}
