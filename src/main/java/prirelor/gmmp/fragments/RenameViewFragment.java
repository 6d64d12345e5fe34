/*
 * Lists now playing under the id "-1", then the enabled views in their shown order, each under its
 * custom name or else its resource name. Custom names live in the default shared preferences under
 * "ui_quicknav_name_" plus the id. The rename dialog writes or removes that key, changes the same
 * item object the adapter holds, then refreshes the list, so no reload is needed.
 */
package prirelor.gmmp.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import prirelor.gmmp.R;
import prirelor.gmmp.adapter.QuickNavAdapter;
import prirelor.gmmp.adapter.QuickNavItem;

import java.util.ArrayList;

/**
 * The names of the main screen's views, as a page: now playing and the enabled views; choosing
 * one renames it (an empty name brings its own name back).
 */
public class RenameViewFragment extends ListFragment {
    private QuickNavAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.rename_views);
        // `entries` and `values` are parallel arrays: `entries[i]` is the resource name of the
        // view whose id is `values[i]`.
        String[] entries = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_entries);
        String[] values = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_values);
        ArrayList<QuickNavItem> items = new ArrayList<>();
        items.add(item("-1", getString(R.string.nowplaying)));
        // Ids are matched against `values` as strings (3 matches "3"); an id with no matching
        // value gets no row.
        for (Integer id : QuickNavViews.ordered(getActivity())) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(String.valueOf(id))) {
                    items.add(item(values[i], entries[i]));
                }
            }
        }
        adapter = new QuickNavAdapter(getActivity(), items);
        setListAdapter(adapter);
    }

    private QuickNavItem item(String id, String name) {
        QuickNavItem item = new QuickNavItem();
        item.id = id;
        // A stored custom name wins; the resource name passed in is only the fallback when the key
        // is absent.
        item.name = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ui_quicknav_name_" + id, name);
        return item;
    }

    /**
     * Resolves the name a view has without a custom one. "-1" is handled first because now playing
     * is not in the resource arrays; an id found nowhere comes back as the id itself.
     */
    private String defaultName(String id) {
        if (id.equals("-1")) {
            return getString(R.string.nowplaying);
        }
        String[] entries = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_entries);
        String[] values = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_values);
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(id)) {
                return entries[i];
            }
        }
        return id;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        final QuickNavItem item = adapter.getItem(position);
        // Built from the item's id the same way `item()` reads it, so the saved name is found on
        // the next load.
        final String prefKey = "ui_quicknav_name_" + item.id;
        final EditText name = new EditText(getActivity());
        name.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        name.setText(item.name);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename)
                .setView(name)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Trimming makes an all-space entry count as empty.
                    String text = name.getText().toString().trim();
                    if (text.length() == 0) {
                        // Removing the key, rather than storing an empty string, lets `item()`
                        // fall back to the resource name; `defaultName` gives the row that name
                        // now.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().remove(prefKey).apply();
                        item.name = defaultName(item.id);
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(prefKey, text).apply();
                        item.name = text;
                    }
                    // The item was changed in place inside the adapter's list, so a redraw is
                    // enough to show the new name.
                    adapter.notifyDataSetChanged();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
