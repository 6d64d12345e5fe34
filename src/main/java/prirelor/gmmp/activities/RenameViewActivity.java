/*
 * Lists the now-playing page and every enabled quick navigation view in the saved order, and lets
 * the user rename one by tapping it. onCreate calls loadQuickNavItems, loadEnabledViews and
 * initList in that order, each using fields filled by the step before. loadQuickNavItems builds
 * all items, indexed by view id plus one, with any saved custom names. loadEnabledViews selects
 * and orders the enabled items, and initList puts them in the list. A tap opens a text dialog
 * whose OK handler receives the field, the key ui_quicknav_name_<id>, the item and the list.
 */
package prirelor.gmmp.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import prirelor.gmmp.R;
import prirelor.gmmp.adapter.QuickNavAdapter;
import prirelor.gmmp.adapter.QuickNavItem;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.theme.LayoutInflaterHelper;
import prirelor.gmmp.theme.ViewFactory;
import prirelor.gmmp.util.ActionBarHelper;
import prirelor.gmmp.util.Logger;
import text.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Allows users to change the name of enabled views
 *
 */
public class RenameViewActivity extends ListActivity implements ListView.OnItemClickListener
{
    /**
     * Parallel resource arrays: entryNames[i] is the display name for the view id in
     * entryValues[i].
     */
    private String[] entryNames;
    private String[] entryValues;
    /**
     * Indexed by view id plus one; index 0 holds the now-playing item, whose id is -1.
     */
    private QuickNavItem[] quickNavItems;
    /**
     * QuickNavItem objects in display order, with now playing first and then the enabled views.
     */
    private ArrayList views;

    // Events
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        ActivityHooks.getInstance().applyTheme(this);

        entryNames = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_entries);
        entryValues = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_values);

        loadQuickNavItems();
        loadEnabledViews();
        initList();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ActivityHooks.getInstance().releaseTheme(this);
    }

    // Overrides
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id)
    {
        showRenameDialog(pos);
    }

    // My Events

    /**
     * shows dialog for renaming
     *
     * @param pos The position of the row that was clicked
     */
    private void showRenameDialog(int pos)
    {
        ListView list = getListView();
        // The item is taken from the adapter, so pos follows the order built by loadEnabledViews.
        QuickNavItem item = (QuickNavItem) list.getAdapter().getItem(pos);

        final String currentName = item.name;
        // Built from the item id: id 3 gives ui_quicknav_name_3 and now playing gives
        // ui_quicknav_name_-1, the same keys loadQuickNavItems reads.
        final String prefkey = "ui_quicknav_name_" + item.id;

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ViewFactory factory = new ViewFactory();
        factory.setContext(this);
        // The EditText is created through ViewFactory with the theme context rather than
        // constructed directly.
        EditText et = (EditText) factory.onCreateView("EditText", ActivityHooks.getInstance().getThemeContext(), null);
        et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        et.setText(currentName);

        ad.setTitle(getString(R.string.rename));
        ad.setView(et);
        ad.setCancelable(true);
        ad.setPositiveButton(getString(R.string.ok), new RenameOkClick(this, et, prefkey, item, list));
        ad.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog alert = ad.create();
        alert.show();
    }

    /**
     * Builds the list of views that can be renamed
     */
    private void initList()
    {
        setContentView(LayoutInflaterHelper.inflate(R.layout.activity_rename_view, null, false));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ActionBarHelper.setActionBarTitle(this, R.string.rename_views);
        }

        ListView list = getListView();
        QuickNavAdapter adapter = new QuickNavAdapter(this, views);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    protected void loadQuickNavItems()
    {
        // Items are matched to names by position, so both arrays must exist and have the same
        // length.
        if(entryNames == null || entryValues == null || entryNames.length != entryValues.length)
        {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Holds one slot more than there are entries, for now playing at index 0. Each entry value
        // must parse as an integer from 0 to length-1, because value v is stored at index v+1
        // (value 0 at index 1). A value outside that range throws ArrayIndexOutOfBoundsException,
        // and two equal values write to the same slot.
        quickNavItems = new QuickNavItem[entryNames.length + 1];

        // add now playing view
        quickNavItems[0] = new QuickNavItem();
        quickNavItems[0].id = "-1";
        quickNavItems[0].name = sp.getString("ui_quicknav_name_-1", getString(R.string.nowplaying));

        for(int i = 0; i < entryNames.length; i++)
        {
            quickNavItems[Integer.valueOf(entryValues[i]) + 1] = new QuickNavItem();
            quickNavItems[Integer.valueOf(entryValues[i]) + 1].id = entryValues[i].toString();
            quickNavItems[Integer.valueOf(entryValues[i]) + 1].name = entryNames[i].toString();
            // A saved custom name replaces the resource name; when none is saved, the resource
            // name stays.
            quickNavItems[Integer.valueOf(entryValues[i]) + 1].name = sp.getString("ui_quicknav_name_" + quickNavItems[Integer.valueOf(entryValues[i]) + 1].id, quickNavItems[Integer.valueOf(entryValues[i]) + 1].name);
        }
    }

    public static String[] splitCsv(CharSequence s)
    {
        return StringUtils.split(s, ",");
    }

    private void loadEnabledViews()
    {
        views = new ArrayList();
        // Used only when no enabled-views setting is stored. The saved order in turn defaults to
        // the enabled list itself.
        String defaultViews = "0,1,2,3,4,5,6,7,9,8";
        String csv = PreferenceManager.getDefaultSharedPreferences(this).getString("ui_quicknav_enabled_views4", defaultViews);
        String order = PreferenceManager.getDefaultSharedPreferences(this).getString("ui_quicknav_view_order2", csv);
        HashSet<Integer> allowed = new HashSet<Integer>();
        String[] enabledViews = RenameViewActivity.splitCsv(csv);

        if(enabledViews != null)
        {
            // the now playing page is always listed first
            views.add(quickNavItems[0]);

            for(String ev : enabledViews)
            {
                // Enabled ids go into a set, and each is removed when it is placed, so an id
                // repeated in the order is added only once.
                allowed.add(Integer.parseInt(ev));
            }

            // add current order of views
            String[] currentOrder = RenameViewActivity.splitCsv(order);

            // Walks the saved order and adds only enabled ids. Example: enabled 0,2,5 with order
            // 5,1,0 gives now playing, 5 and 0, leaving 2 for the next step.
            for(int i = 0; i < currentOrder.length; i++)
            {
                int val = Integer.parseInt(currentOrder[i]);

                if(allowed.contains(val))
                {
                    allowed.remove(val);
                    views.add(quickNavItems[val + 1]);
                }
            }

            // add the remaining unspecified views
            if(allowed.size() > 0)
            {
                // Enabled ids that are missing from the order are appended in HashSet iteration
                // order, not in their stored order.
                Integer[] arr = allowed.toArray(new Integer[0]);

                for(int i = 0; i < arr.length; i++)
                {
                    views.add(quickNavItems[arr[i] + 1]);
                }
            }
        }
        else
        {
            Logger.logError("RenameView", "Cannot read enabled views");
        }
    }
}
