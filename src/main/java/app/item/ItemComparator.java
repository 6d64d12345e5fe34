package app.item;

import android.os.Parcelable;

import java.util.Comparator;

import app.ui.items.RowItem;

/**
 * App comparator for comparing items
 */
public interface ItemComparator extends Comparator<RowItem>, Parcelable {
}
