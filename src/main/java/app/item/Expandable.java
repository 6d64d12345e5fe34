package app.item;

import android.os.Parcelable;

/**
 * Parcelable, so expanded state can travel inside a Parcel.
 */
public interface Expandable extends Parcelable {
    boolean isExpanded();
}
