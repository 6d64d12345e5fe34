/*
 * Saves or clears a custom name for one navigation view when the rename dialog's button is
 * pressed, then updates the item and refreshes the list. A name that is empty after trimming
 * removes the stored key and brings back the default label; any other name is stored under prefKey
 * as typed, minus outer spaces.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import prirelor.gmmp.R;
import prirelor.gmmp.adapter.QuickNavItem;

/**
 * Keeps the new name of a view (an empty name brings its own name back) and shows it.
 */
public class RenameOkClick implements DialogInterface.OnClickListener {
    private final RenameViewActivity activity;
    private final EditText editText;
    private final String prefKey;
    private final QuickNavItem item;
    private final ListView list;

    public RenameOkClick(RenameViewActivity activity, EditText editText, String prefKey, QuickNavItem item, ListView list) {
        this.activity = activity;
        this.editText = editText;
        this.prefKey = prefKey;
        this.item = item;
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString().trim();
        if (name.length() == 0) {
            // Removing the key, rather than storing "", lets the default name apply again.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(prefKey).apply();
            // This is the fallback label, kept when item.id is not among the known view values.
            item.name = activity.getString(R.string.nowplaying);
            String[] values = activity.getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_values);
            // The values and entries arrays are parallel: the entry at the index whose value
            // equals item.id becomes the label. For example, a match at index 2 takes entries[2].
            for (int i = 0; i < values.length; i++)
                if (values[i].equals(item.id))
                    item.name = activity.getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_entries)[i];
        } else {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(prefKey, name).apply();
            item.name = name;
        }
        // Only a BaseAdapter can be told here that its data changed; any other adapter is left as
        // it is.
        if (list.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }
}
