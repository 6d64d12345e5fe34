/*
 * Builds and handles the lyric details options menu. It inflates the sort and text-size menu,
 * mirrors the host's auto-scroll preference and grid size into checked items, and writes changes
 * back when an item is picked. Both directions map small, medium and large to 14, 18 and 24, so
 * the menu and the stored value agree. Search is reported as enabled, and destroy has nothing to
 * release.
 */
package app.ui.preferences;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.menu2.MenuHost;

import app.events.EventSubscriber;
import kotlin.reflect.KProperty;
import optional.Preference2;
import prirelor.gmmp.R;

public final class SortMenuCallback
implements MenuHost,
EventSubscriber {
    public final LyricDetailsState host;

    public SortMenuCallback(LyricDetailsState lyricDetailsState) {
        this.host = lyricDetailsState;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final boolean onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_sort_text_size, menu);
        MenuItem item = menu.findItem(R.id.action_sort_toggle);
        LyricDetailsState lyricDetailsState = this.host;
        if (item != null) {
            // autoScrollPreference is read through its delegate getValue, which needs the matching
            // KProperty from propertyRefs[0]; the same entry is used when writing.
            KProperty<?> property = LyricDetailsState.propertyRefs[0];
            item.setChecked(lyricDetailsState.autoScrollPreference.getValue(property));
        }
        int gridSize = ((Number) lyricDetailsState.getGridSize().getValue()).intValue();
        MenuItem checkedItem;
        int itemId;
        // Only 14, 18 and 24 have menu items; any other stored size, such as 16, leaves every size
        // item unchecked.
        if (gridSize != 14) {
            if (gridSize != 18) {
                if (gridSize != 24) {
                    checkedItem = null;
                } else {
                    itemId = R.id.text_size_large;
                    checkedItem = menu.findItem(itemId);
                }
            } else {
                itemId = R.id.text_size_medium;
                checkedItem = menu.findItem(itemId);
            }
        } else {
            itemId = R.id.text_size_small;
            checkedItem = menu.findItem(itemId);
        }
        if (checkedItem != null) {
            checkedItem.setChecked(true);
        }
        return true;
    }

    @Override
    public final boolean onItemSelected(MenuItem menuItem, int n) {
        LyricDetailsState lyricDetailsState = this.host;
        if (n == R.id.action_sort_toggle) {
            // Flips the check mark first and then stores the new state, so an unchecked item
            // becomes checked and stores true.
            menuItem.setChecked(!menuItem.isChecked());
            boolean bl2 = menuItem.isChecked();
            KProperty<?> property = LyricDetailsState.propertyRefs[0];
            lyricDetailsState.autoScrollPreference.setValue(property, bl2);
            return true;
        }
        Preference2<Integer> gridSizeValue;
        int gridSize;
        // These id-to-size pairs must match onCreateMenu.
        if (n == R.id.text_size_small) {
            gridSizeValue = lyricDetailsState.getGridSize();
            gridSize = 14;
        } else if (n == R.id.text_size_medium) {
            gridSizeValue = lyricDetailsState.getGridSize();
            gridSize = 18;
        } else {
            if (n != R.id.text_size_large) {
                // Ids not handled here return false, signalling that the selection was not
                // consumed.
                return false;
            }
            gridSizeValue = lyricDetailsState.getGridSize();
            gridSize = 24;
        }
        gridSizeValue.setValue(gridSize);
        // Only the chosen item is checked here; this code does not touch the other size items.
        menuItem.setChecked(true);
        return true;
    }

    @Override
    public final boolean isSearchEnabled() {
        return true;
    }
}
