/*
 * Builds and handles the now-playing overflow menu for a CastNowPlayingScreen. onCreateMenu
 * inflates the menu resource, appends one item per action in the screen's empty-state model, and
 * checks the layout, column, row and toggle items to match the screen's current state.
 * onItemSelected first looks the id up among those same actions and runs a matching MediaAction;
 * otherwise it maps the id to a preference write, a main-thread navigation task or a dialog event.
 * Because the action lookup runs first, an appended action whose id equals one of the menu
 * resource ids takes precedence over it.
 */
package app.nowplaying;



import app.event.CurrentTrackEvent;

import app.event.RefreshEvent;

import app.event.ShowMultiChoiceListDialogEvent;

import app.actions.ResourceUtils;

import prirelor.gmmp.R;

import prirelor.gmmp.data.database.GMDatabase;


import app.media.Track2;

import app.media.Release;

import app.action.MediaAction;

import kotlin.Lazy;

import kotlin.reflect.KProperty;

import app.helpers.MenuHelper;

import app.device.DeviceInfo;

import core.AppContext;

import optional.Preference2;

import values.MutableValue;

import app.menu2.MenuHost;

import app.menu2.SelectionSource;

import app.events.EventSubscriber;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class NowPlayingMenuController implements MenuHost, EventSubscriber {
    public final Context context;
    /**
     * Menu resource inflated at the start of every onCreateMenu call.
     */
    public final int menuResId;
    public final CastNowPlayingScreen presenter;

    public NowPlayingMenuController(Context context, int resId, CastNowPlayingScreen presenter) {
        super();
        this.context = context;
        this.menuResId = resId;
        this.presenter = presenter;
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    public boolean onCreateMenu(final Menu menu, MenuInflater menuInflater) {
        MenuItem menuItem;
        MenuInflater menuInflater2 = menuInflater;
        Menu menu2 = menu;
        menuInflater2.inflate(this.menuResId, menu2);
        Resources resources = AppContext.resources;
        // Shared order value for every appended action item: the base flag combined with a
        // resource integer, or the base alone when AppContext.resources is unset.
        int menuFlags = 0x10000;
        if (resources != null)
            menuFlags |= resources.getInteger(R.integer.now_playing_menu_flags);
        final Iterator<? extends SelectionSource> iterator = this.presenter.emptyStateModel.items.iterator();
        while (iterator.hasNext()) {
            SelectionSource button = iterator.next();
            // The action's getSelectedIndex value serves both as the item id, which onItemSelected
            // later matches, and as the string resource for its title.
            menu2.add(0, button.getSelectedIndex(), menuFlags, button.getSelectedIndex());
            Number selectedId = button.getSelectedId();
            // Only buttons with an icon are promoted to the bar. The
            // new item is read back as the last one in the menu.
            if (selectedId != null) {
                int value = selectedId.intValue();
                menuItem = menu2.getItem(menu.size() - 1);
                menuItem.setIcon(value);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        // Layout check marks compare against the literal 1 for the first layout and the enum
        // values for the other two; a mode matching none leaves all three unchecked.
        int layoutMode = presenter.getLayoutMode();
        NowPlayingLayout nowPlayingLayout = NowPlayingLayout.LAYOUT_1;
        if (layoutMode == 1) {
            menuItem = menu2.findItem(R.id.action_layout1);
            menuItem.setChecked(true);
        } else if (layoutMode == NowPlayingLayout.LAYOUT_2.value) {
            menuItem = menu2.findItem(R.id.action_layout2);
            menuItem.setChecked(true);
        } else if (layoutMode == NowPlayingLayout.LAYOUT_3.value) {
            menuItem = menu2.findItem(R.id.action_layout3);
            menuItem.setChecked(true);
        }
        // Only counts 1 to 4 get a check mark; any other stored count leaves the column items
        // unchecked, and a missing item is skipped.
        int columnCount = ((Number) presenter.getColumnCount().getValue()).intValue();
        switch (columnCount) {
            case 1:
                menuItem = menu2.findItem(R.id.action_column1);
                if (menuItem != null) menuItem.setChecked(true);
                break;
            case 2:
                menuItem = menu2.findItem(R.id.action_column2);
                if (menuItem != null) menuItem.setChecked(true);
                break;
            case 3:
                menuItem = menu2.findItem(R.id.action_column3);
                if (menuItem != null) menuItem.setChecked(true);
                break;
            case 4:
                menuItem = menu2.findItem(R.id.action_column4);
                if (menuItem != null) menuItem.setChecked(true);
                break;
        }
        // With a single column the release entry is removed from the release submenu inside the
        // more submenu.
        if (columnCount == 1) {
            MenuHelper.removeItemAtPath(CollectionsKt.listOf(new Integer[] { R.id.nowplaying_more_submenu, R.id.nowplaying_submenu_release }), menu2, R.id.action_release_id);
        }
        // Same rule as columns: rows 1 to 4 are checked, others leave the group unchecked.
        int rowCount = ((Number) presenter.getRowCount().getValue()).intValue();
        switch (rowCount) {
            case 1:
                menuItem = menu2.findItem(R.id.action_row1);
                if (menuItem != null) menuItem.setChecked(true);
                break;
            case 2:
                menuItem = menu2.findItem(R.id.action_row2);
                if (menuItem != null) menuItem.setChecked(true);
                break;
            case 3:
                menuItem = menu2.findItem(R.id.action_row3);
                if (menuItem != null) menuItem.setChecked(true);
                break;
            case 4:
                menuItem = menu2.findItem(R.id.action_row4);
                if (menuItem != null) menuItem.setChecked(true);
                break;
        }
        MenuItem timeRemainingItem = menu2.findItem(R.id.action_time_remaining);
        if (timeRemainingItem != null) {
            // The time-remaining check mirrors presenter.isRunning() rather than a preference read
            // here.
            timeRemainingItem.setChecked(presenter.isRunning());
        }
        menuItem = menu2.findItem(R.id.action_show_extra);
        if (menuItem != null) {
            // Unboxing the preference value throws NullPointerException if it is null.
            menuItem.setChecked((Boolean) ((Preference2) presenter.extraPref.getValue()).getValue());
        }
        // Tablets lose the first-layout entry from the layout submenu inside the more submenu.
        if (DeviceInfo.isTablet) {
            MenuHelper.removeItemAtPath(CollectionsKt.listOf(new Integer[] { R.id.nowplaying_more_submenu, R.id.nowplaying_submenu_layout }), menu2, R.id.action_layout1);
        }
        return true;
    }

    @Override
    public boolean onItemSelected(final MenuItem item, final int selectedId) {
        // Boxed Integer 1 is the value written by the first-layout, first-column and first-row
        // branches, which never assign newValue.
        Object newValue = 1;
        final CastNowPlayingScreen presenter = this.presenter;
        final Iterator<? extends SelectionSource> iterator = presenter.emptyStateModel.items.iterator();
        Object item3;
        // Linear search for the action whose id equals selectedId; if the list runs out item3 ends
        // as null. Example: with actions of ids 7 and 9 and selectedId 9, the loop stops on the
        // second.
        do {
            if (!iterator.hasNext()) {
                item3 = null;
                break;
            }
            item3 = iterator.next();
        } while (((SelectionSource) item3).getSelectedIndex() != selectedId);
        // A found action that is not a MediaAction falls through to the fixed ids below.
        final MediaAction mediaAction = item3 instanceof MediaAction ? (MediaAction) item3 : null;
        if (mediaAction != null) {
            mediaAction.execute();
            return true;
        }
        // Each preference branch only picks pref and newValue; the single write happens after the
        // chain.
        final Lazy layoutPreference = presenter.layoutPreference;
        MutableValue pref;
        if (selectedId == R.id.action_layout1) {
            pref = (Preference2) layoutPreference.getValue();
            NowPlayingLayout nowPlayingLayout = NowPlayingLayout.LAYOUT_1;
        } else if (selectedId == R.id.action_layout2) {
            pref = (Preference2) layoutPreference.getValue();
            newValue = NowPlayingLayout.LAYOUT_2.value;
        } else if (selectedId == R.id.action_layout3) {
            pref = (Preference2) layoutPreference.getValue();
            newValue = NowPlayingLayout.LAYOUT_3.value;
        } else if (selectedId == R.id.action_column2) {
            pref = presenter.getColumnCount();
            newValue = 2;
        } else if (selectedId == R.id.action_column3) {
            pref = presenter.getColumnCount();
            newValue = 3;
        } else if (selectedId == R.id.action_column4) {
            pref = presenter.getColumnCount();
            newValue = 4;
        } else if (selectedId == R.id.action_column1) {
            pref = presenter.getColumnCount();
        } else if (selectedId == R.id.action_row1) {
            pref = presenter.getRowCount();
        } else if (selectedId == R.id.action_row2) {
            pref = presenter.getRowCount();
            newValue = 2;
        } else if (selectedId == R.id.action_row3) {
            pref = presenter.getRowCount();
            newValue = 3;
        } else if (selectedId == R.id.action_row4) {
            pref = presenter.getRowCount();
            newValue = 4;
        } else if (selectedId == R.id.action_metadata_model) {
            // Navigation tasks are scheduled on the Android main thread rather than run inline.
            AndroidSchedulers.mainThread().scheduleDirect(new MetadataModelTask());
            return true;
        } else if (selectedId == R.id.action_preferences) {
            AndroidSchedulers.mainThread().scheduleDirect(new ShowPreferencesTask());
            return true;
        } else if (selectedId == R.id.action_mb_default) {
            AndroidSchedulers.mainThread().scheduleDirect(new ShowDefaultTask());
            return true;
        } else if (selectedId == R.id.action_release_id) {
            // Uses the sticky last-posted CurrentTrackEvent; with none, or no track in it, nothing
            // happens but the item still counts as handled.
            final CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
            Track2 track;
            if (currentTrackEvent != null) {
                track = currentTrackEvent.currentTrack;
            } else {
                track = null;
            }
            if (track != null) {
                final Context context = this.context;
                GMDatabase instance = GMDatabase.getInstance(context);
                // The track's lastUpdated field is passed as the album id; the cache lookup runs
                // on the calling thread before anything is scheduled.
                final Release byId = instance.getCacheDao().getAlbumById(track.lastUpdated);
                String label;
                if (byId != null) {
                    label = byId.label;
                } else {
                    label = null;
                }
                if (label != null) {
                    // Opcode 0 makes the task post the background-config dialog with this label as
                    // its key, the screen as the source of preferences and this controller for the
                    // callback.
                    AndroidSchedulers.mainThread().scheduleDirect(new ConfigChangeTask(label, presenter, this, 0));
                }
            }
            return true;
        } else if (selectedId == R.id.action_select_buttons) {
            final Iterable buttonItems = presenter.buttonItems;
            // Capacity is the collection's size, or 10 when buttonItems is not a Collection.
            final ArrayList<String> items = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(buttonItems, 10));
            for (SelectionSource button : (Iterable<SelectionSource>) buttonItems) {
                items.add(ResourceUtils.getString(button.getSelectedIndex()));
            }
            // The dialog lists each button's title, preselects the hidden ids, and hands choices
            // to MenuSelectionHandler mode 0, which stores the chosen indices as strings in the
            // hidden-button names preference.
            EventBus.getDefault().post(new ShowMultiChoiceListDialogEvent(ResourceUtils.getString(R.string.quick_actions), items,
                                                            CollectionsKt.toList(presenter.getHiddenButtonIds()), new MenuSelectionHandler(presenter, 0)));
            return true;
        } else if (selectedId == R.id.action_time_remaining) {
            // The item toggles itself and the new state is written through the screen's first
            // delegated property, so the shared write below is skipped.
            item.setChecked(!item.isChecked());
            final boolean checked = item.isChecked();
            KProperty<Object> property = CastNowPlayingScreen.delegatedProperties[0];
            presenter.showTimeRemaining.setValue(property, checked);
            return true;
        } else if (selectedId == R.id.action_show_extra) {
            // After toggling, the new checked state becomes the Boolean written to the extra
            // preference below.
            item.setChecked(!item.isChecked());
            pref = (Preference2) presenter.extraPref.getValue();
            newValue = item.isChecked();
        } else {
            // Unknown ids are reported as not handled.
            return false;
        }
        // Reached only by the layout, column, row and show-extra branches, each of which has set
        // pref. Example: action_column3 writes 3 to the column count, checks the item and posts a
        // RefreshEvent.
        pref.setValue(newValue);
        if (selectedId == R.id.action_column2 || selectedId == R.id.action_column3 || selectedId == R.id.action_column4 || selectedId == R.id.action_column1) {
            item.setChecked(true);
            EventBus.getDefault().post(new RefreshEvent());
            return true;
        }
        // Row changes check the item too but post no refresh, unlike column changes; layout and
        // show-extra writes do neither.
        if (selectedId == R.id.action_row1 || selectedId == R.id.action_row2 || selectedId == R.id.action_row3 || selectedId == R.id.action_row4) {
            item.setChecked(true);
        }
        return true;
    }
}
