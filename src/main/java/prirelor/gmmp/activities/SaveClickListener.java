/*
 * Stores the order of the rows, as the list now shows it, in the default preferences as one
 * comma-separated string, then closes the view order screen.
 */
package prirelor.gmmp.activities;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import prirelor.gmmp.adapters.ViewOrderAdapter;

/**
 * Keeps the order of the views as the list shows it, and closes the screen.
 */
public class SaveClickListener implements View.OnClickListener {
    private final ViewOrderActivity activity;

    public SaveClickListener(ViewOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ListAdapter adapter = activity.getListView().getAdapter();
        StringBuilder order = new StringBuilder();
        // A ViewOrderAdapterItem row gives its Value and any other row gives its string form. With
        // values "a", "b" and "c" the stored text is "a,b,c", and with no adapter it is empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String value = item instanceof ViewOrderAdapter.ViewOrderAdapterItem
                    ? ((ViewOrderAdapter.ViewOrderAdapterItem) item).Value
                    : String.valueOf(item);
            if (order.length() > 0) {
                order.append(',');
            }
            order.append(value);
        }
        // apply writes to disk in the background, so finishing the screen right after it does not
        // wait for the write.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ui_quicknav_view_order2", order.toString()).apply();
        activity.finish();
    }
}
