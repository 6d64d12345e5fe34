package prirelor.gmmp.activities;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.commonsware.cwac.tlv.TouchListView;

import prirelor.gmmp.R;
import prirelor.gmmp.adapters.ViewOrderAdapter;
import prirelor.gmmp.adapters.ViewOrderItem;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.theme.LayoutInflaterHelper;
import prirelor.gmmp.util.ActionBarHelper;
import prirelor.gmmp.util.Logger;
import text.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * View Order sort
 *
 */
public class ViewOrderActivity extends ListActivity {
    /**
     * Items displayed by the ViewOrderAdapter
     */
    ArrayList viewOrderList;

    /**
     * Array where index = value, and value = ViewOrderItem
     */
    private ViewOrderItem [] viewItems;

    /**
     * Settings' labels
     */
    private String[] entries;

    /**
     * Settings' values
     */
    private String[] entryValues;

    /**
     * Save button press listener
     */
    View.OnClickListener saveListener = new SaveClickListener(this);

    /**
     * Cancel button press listner
     */
    View.OnClickListener cancelListener = new CancelClickListener(this);

    private TouchListView.DropListener dropListener =	new ViewOrderDropListener(this);

    /**
     * Called when the activity is first created.
     * @param savedInstanceState
     *            If the activity is being re-initialized after
     *            previously being shut down then this Bundle contains the data it most
     *            recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        ActivityHooks.getInstance().register(this);

        entries = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_entries);
        entryValues = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_values);

        //have to initViewItems so we can get labels/values from sorted order to present on display
        initViewItems();

        //load the saved view order, if nothing is saved, use ui_quicknav_enabled_views
        loadViewOrder(); //loads results into viewOrderList
        // Must come after loadViewOrder, because the adapter is built from viewOrderList.
        setupLayout();
    }

    /**
     * The buttons are looked up again because setupLayout keeps no references to them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //clear button listeners
        Button b = (Button) LayoutInflaterHelper.findView(this, R.id.view_order_save_button);
        Button c = (Button) LayoutInflaterHelper.findView(this, R.id.view_order_cancel_button);

        b.setOnClickListener(null);
        c.setOnClickListener(null);
        saveListener = null;
        cancelListener = null;

        ActivityHooks.getInstance().unregister(this);
    }

    /**
     * Setup activity layout
     */
    private void setupLayout() {
        setContentView(LayoutInflaterHelper.inflate(R.layout.activity_vieworder, null, false));

        if (Build.VERSION.SDK_INT >= 11)
            ActionBarHelper.setTitle(this, R.string.view_order);

        Button b = (Button) LayoutInflaterHelper.findView(this, R.id.view_order_save_button);
        Button c = (Button) LayoutInflaterHelper.findView(this, R.id.view_order_cancel_button);

        b.setOnClickListener(saveListener);
        c.setOnClickListener(cancelListener);

        // The inflated layout must supply the ListActivity list as a TouchListView, otherwise this
        // cast fails.
        TouchListView lv = (TouchListView) getListView();
        lv.setDropListener(dropListener);
        // "window" is the value of Context.WINDOW_SERVICE. TouchListView uses the WindowManager to
        // draw the dragged row.
        lv.setWindowManager((WindowManager) getSystemService("window"));
        lv.setAdapter(new ViewOrderAdapter(this, viewOrderList));
    }

    /**
     * Initializes viewItems to an array matching value->label/value so we can
     * later map labels/values to our displayed list viewOrderList
     */
    protected void initViewItems() {
        // Labels and values are paired by index, so both arrays must have the same length.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException("ListPreference requires an entries array "
                    + "and an entryValues array which are both the same length");
        }

        viewItems = new ViewOrderItem[entries.length];

        for (int i=0; i<entries.length; i++) {
            // entryValues must be the integers 0..n-1, each appearing once. A value of n or more
            // throws ArrayIndexOutOfBoundsException, and a duplicate leaves another slot null. For
            // example, {"0","2","1"} fills slots 0, 2 and 1.
            int view = Integer.valueOf(entryValues[i]);

            viewItems[view] = new ViewOrderItem();
            viewItems[view].Entry = viewItems[view].label = entries[i].toString();
            viewItems[view].Value = viewItems[view].value = entryValues[i].toString();
        }
    }

    /**
     * Split a given CSV string
     *
     * @param csv
     *            CSV String
     *
     * @return Split String array
     */
    public static String[] splitCsv(CharSequence csv) {
        return StringUtils.split(csv, ",");
    }

    /**
     * Load view order from stored variables viewItems - List of views configured
     * ui_quicknav_enabled_views saved preference - order the user last used,
     * unused views in this list will be skipped
     */
    private void loadViewOrder() {
        viewOrderList = new ArrayList();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        //enabled views is set of active views we use to cull the stored order to active views
        String uiev = PreferenceManager.getDefaultSharedPreferences(this).getString("ui_quicknav_enabled_views4", "0,1,2,3,4,5,6,7,9,8");
        //uivo is the stored preference for view order which could be a misc order
        String uivo = settings.getString("ui_quicknav_view_order2", uiev);

        HashSet<Integer> set = new HashSet<Integer>();

        String[] data = null;

        data = splitCsv(uiev);

        if (data != null) {
            // Make a hashset of the data array
            for (String array_item : data) {
                set.add(Integer.parseInt(array_item));
            }

            // cull user-order to only used views
            data = splitCsv(uivo);

            // Ids in the stored order that are not enabled are skipped. A non-numeric entry throws
            // NumberFormatException.
            for (int i = 0; i < data.length; i++) {
                int ndata = Integer.parseInt(data[i]);

                if (set.contains(ndata)) {
                    // remove from set, add to unsorted list
                    set.remove(ndata);
                    // viewItems must already be filled, which is why initViewItems runs before
                    // loadViewOrder in onCreate.
                    viewOrderList.add(viewItems[ndata]);
                }
            }

            // go through any remaining views we haven't added to the view order list
            if(set.size() > 0) {
                Object[] obj = set.toArray(new Integer[0]);

                for (int i = 0; i < obj.length; i++) {
                    int value = (Integer) obj[i];

                    viewOrderList.add(viewItems[value]);
                }
            }
        } else {
            Logger.error("ViewOrder", "Cannot read enabled views");
        }
    }
}
