/*
 * Parcelable object that returns a label string for a section resource id.
 */
package app.item;

import android.os.Parcelable;

public interface LabelProvider extends Parcelable {
    String getLabel(int sectionResId);
}
