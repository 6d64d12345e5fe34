/*
 * Loads the enabled views, in `QuickNavViews` order, into a drag-sortable list. A drop moves an
 * item from one position to another. Save joins the values in their new order with commas under
 * "ui_quicknav_view_order2", the key `ordered()` reads first, then finishes. Cancel finishes
 * without writing anything.
 */
package prirelor.gmmp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.commonsware.cwac.tlv.TouchListView;

import prirelor.gmmp.R;
import prirelor.gmmp.adapters.ViewOrderAdapter;
import prirelor.gmmp.adapters.ViewOrderItem;
import prirelor.gmmp.theme.ViewInflater;

import java.util.ArrayList;

/**
 * The order of the main screen's views, as a page: the enabled views in their order, dragged to
 * another place; Save keeps the order, Cancel leaves it.
 */
public class ViewOrderFragment extends Fragment {
    private View rootView;
    private TouchListView list;
    private ViewOrderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ViewInflater.inflate(getActivity(), R.layout.activity_vieworder, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.view_order);
        String[] entries = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_entries);
        String[] values = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_values);
        ArrayList<ViewOrderAdapter.ViewOrderAdapterItem> items = new ArrayList<>();
        // Starting from `ordered()` makes the list show the order the main screen uses now,
        // including enabled views not yet in any saved order.
        for (Integer id : QuickNavViews.ordered(getActivity())) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(String.valueOf(id))) {
                    ViewOrderItem item = new ViewOrderItem();
                    // The name and the id are taken from the same index, so each row keeps its own
                    // id.
                    item.Entry = item.label = entries[i];
                    item.Value = item.value = values[i];
                    items.add(item);
                }
            }
        }
        adapter = new ViewOrderAdapter(getActivity(), items);
        list = rootView.findViewById(android.R.id.list);
        list.setWindowManager((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE));
        list.setDropListener((from, to) -> {
            // The dragged item is removed and inserted again at the drop position. Example:
            // dropping the first of [A,B,C] at 2 leaves [B,C], then gives [B,C,A].
            ViewOrderAdapter.ViewOrderAdapterItem item = adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);
        });
        list.setAdapter(adapter);
        rootView.findViewById(R.id.view_order_save_button).setOnClickListener(v -> save());
        rootView.findViewById(R.id.view_order_cancel_button).setOnClickListener(v -> getActivity().finish());
    }

    private void save() {
        StringBuilder order = new StringBuilder();
        // Example: rows with values 3, 0, 1 save "3,0,1". Only enabled views are listed, and
        // `ordered()` filters by the enabled list anyway.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (order.length() > 0) {
                order.append(',');
            }
            order.append(adapter.getItem(i).Value);
        }
        // `apply` writes the preference asynchronously; the new value is already visible to
        // readers in this process.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString("ui_quicknav_view_order2", order.toString()).apply();
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped with the view.
        list = null;
        rootView = null;
    }
}
