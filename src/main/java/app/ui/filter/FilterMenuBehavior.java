/*
 * Drives a filter options menu whose checked items mirror a persisted list of filter ids. The
 * constructor and onCreateMenu both parse the stored string list into integers and copy the
 * matching entries from the supplied filterMap into the provider's active filter map. Toggling a
 * menu item flips its check mark and adds or removes that id in the active map. Turning a filter
 * on also posts a warning dialog event through EventBus, and the active map's keys are then
 * written back as strings to the stored value.
 */
package app.ui.filter;

import collections.CollectionUtils;
import app.collections.ListUtils;
import collections.MapBuilder;
import core.AppContext;
import app.event.ShowOptionalDialogEvent;
import org.greenrobot.eventbus.EventBus;
import app.menu2.MenuHost;
import prirelor.gmmp.R;
import values.MutableValue;

import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import optional.Preference2;

public final class FilterMenuBehavior implements MenuHost {

	public final FilterStateProvider state;
	public final LinkedHashMap filterMap;

	public FilterMenuBehavior(FilterStateProvider dataSource, LinkedHashMap filterMap) {
        super();
        this.state = dataSource;
        this.filterMap = filterMap;
		this.refreshFilters();
	}

	public final void refreshFilters() {
        // The stored value is reached through the lazy holder in FilterStateStore, then through
        // the Preference2 inside it, whose value is iterated as strings.
        final Iterable filterList = (Iterable) ((Preference2) this.state.getState().value.getValue()).getValue();

        ArrayList elements = new ArrayList<>();
        for (String s : (Iterable<String>) filterList) {
            Integer parsed;
            // Null entries are skipped, and every other entry is parsed as a decimal integer.
            if (s != null) {
                parsed = Integer.parseInt(s);
            } else {
                parsed = null;
            }
            if (parsed != null) {
                elements.add(parsed);
            }
        }

        for (Object next : elements) {
            int filter = ((Number) next).intValue();

            // Ids unknown to filterMap are ignored; matching entries in the active map are
            // overwritten, and none are removed here.
            if (this.filterMap.containsKey(filter)) {
                this.state.getFilterMap().put(filter, MapBuilder.getValue(this.filterMap, filter));
            }
        }
    }

    @Override // app.menu2.MenuHost
    public final void destroy() {
    }

	@Override // app.menu2.MenuHost
	public final boolean onCreateMenu(final Menu menu, final MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.menu_filter, menu);

		this.refreshFilters();

		final Iterable filters = (Iterable) ((Preference2) this.state.getState().value.getValue()).getValue();

        ArrayList elements = new ArrayList<>();
        for (String s : (Iterable<String>) filters) {
            Integer parsed;
            if (s != null) {
                parsed = Integer.parseInt(s);
            } else {
                parsed = null;
            }
            if (parsed != null) {
                elements.add(parsed);
            }
        }

		for (Object next : elements) {
            int filter = ((Number) next).intValue();
			int itemId = 0;

			// Only ids 1 to 3 have menu items; any other id leaves itemId at 0, so findItem
			// returns null unless the menu has an item with id 0, and nothing is checked.
			switch (filter) {
			case 1:
				itemId = R.id.filter_mode_1;
				break;
			case 2:
				itemId = R.id.filter_mode_2;
				break;
			case 3:
				itemId = R.id.filter_mode_3;
				break;
			}

			MenuItem item = menu.findItem(itemId);
			if (item != null) {
				item.setChecked(true);
			}
		}

		return true;
	}

	@Override // app.menu2.MenuHost
	public final boolean isSearchEnabled() {
		return true;
	}
	
	@Override // app.menu2.MenuHost
	public final boolean onItemSelected(final MenuItem menuItem, final int itemId) {
		int filterId = 0;

		// Menu ids other than the three filter items leave filterId at 0, which ends in a false
		// return unless filterMap has the key 0.
		switch (itemId) {
		default:
			break;
		case R.id.filter_mode_2:
			filterId = 2;
			break;
		case R.id.filter_mode_1:
			filterId = 1;
			break;
		case R.id.filter_mode_3:
			filterId = 3;
			break;
		}

		if (this.filterMap.containsKey(filterId)) {
			// The check mark is flipped here and then read back to decide whether the filter is
			// being turned on or off.
			menuItem.setChecked(!menuItem.isChecked());

			if (menuItem.isChecked()) {
                final EventBus bus = EventBus.getDefault();

                Resources resources = AppContext.resources;
                String title;
                // A missing Resources object or string falls back to empty text.
                if (resources == null || (title = resources.getString(R.string.filter_title)) == null) {
                    title = "";
                }
                Resources resources2 = AppContext.resources;
                String message;
                if (resources2 == null || (message = resources2.getString(R.string.filter_message)) == null) {
                    message = "";
                }

                // Posted every time a filter is checked, before that filter is added to the active
                // map.
                ShowOptionalDialogEvent event = new ShowOptionalDialogEvent(title, message, "dialog_showFilterWarning", null, false);
                bus.post(event);

				this.state.getFilterMap().put(filterId, MapBuilder.getValue(this.filterMap, filterId));
			} else {
				this.state.getFilterMap().remove(Integer.valueOf(filterId));
			}

			MutableValue state = (Preference2) this.state.getState().value.getValue();
            Iterable filterIds = this.state.getFilterMap().keySet();

            ArrayList collection = new ArrayList<>(CollectionUtils.sizeOf(filterIds));
            for (Number number : (Iterable<Number>) filterIds) {
                collection.add(String.valueOf(number.intValue()));
            }

            // The active ids are saved in the map's key order: for example, keys 3 then 1 become
            // the strings "3" and "1", which ListUtils.join combines.
            state.setValue(ListUtils.join(collection));

            return true;
		}

		return false;
	}

}
