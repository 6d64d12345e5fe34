/*
 * Reorders the view order list after a drag by moving the dropped item inside the list's adapter.
 */
package prirelor.gmmp.activities;

import android.widget.ArrayAdapter;

import com.commonsware.cwac.tlv.TouchListView;

/**
 * Moves a dragged view to where it was dropped in the list.
 */
public class ViewOrderDropListener implements TouchListView.DropListener {
    private final ViewOrderActivity activity;

    public ViewOrderDropListener(ViewOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void drop(int from, int to) {
        // The list's adapter must be an ArrayAdapter for this cast to work.
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) activity.getListView().getAdapter();
        Object item = adapter.getItem(from);
        // The item is removed before it is inserted, so "to" counts in the shortened list: with A,
        // B, C, D, drop(0, 2) gives B, C, A, D.
        adapter.remove(item);
        adapter.insert(item, to);
    }
}
