/*
 * Shows the view-mode menu and turns the user's choices into one stored mode number. onCreateMenu
 * inflates the menu and reads the current mode from the shared state holder. It derives the filter
 * and sort flags from that mode and checks the matching radio item and toggles. onItemSelected
 * combines either the chosen group or the current mode's group with those two flags, writes the
 * new mode back to the holder and posts a ViewModeChangedEvent. Radio choices use the flags kept
 * in fields, so onCreateMenu should run first for them to match the stored mode.
 */
package app.preferences;

import prirelor.gmmp.R;
import events.ViewModeChangedEvent;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.security.InvalidParameterException;

import app.menu2.MenuHost;
import org.greenrobot.eventbus.EventBus;

/**
 * Menu handler for choosing the view mode and its filter / sort toggles.
 */
public final class ViewModeMenuCallback implements MenuHost {
    /**
     * Set from the stored mode in onCreateMenu and flipped by the filter toggle; starts false.
     */
    public boolean isFilterOn;
    public final int menuResId;
    /**
     * Shared source of the current mode, both read and written by this callback.
     */
    public final ViewModeStateHolder viewModeState;
    /**
     * Starts true, so a radio choice made before onCreateMenu has run gives the sorted, unfiltered
     * variant; for example, mode_split gives 0.
     */
    public boolean isSortOn;

    public ViewModeMenuCallback(int menuResId, ViewModeStateHolder viewModeState) {
        this.menuResId = menuResId;
        this.viewModeState = viewModeState;
        this.isSortOn = true;
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean onCreateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(menuResId, menu);

        // Assumes the stored value is a Number; it is read once and drives all three switches
        // below.
        Number viewModeNum = (Number) viewModeState.getViewModeState().getViewMode().getValue();
        int viewMode = viewModeNum.intValue();

        // Compute filter flag from viewMode
        boolean filtered;
        // Exactly the odd modes from 1 to 25 count as filtered; for example, 13 sets the flag and
        // 12 clears it.
        switch (viewMode) {
            case 1: case 3: case 5: case 7: case 9: case 11: case 13:
            case 15: case 17: case 19: case 21: case 23: case 25:
                filtered = true;
                break;
            default:
                filtered = false;
                break;
        }
        this.isFilterOn = filtered;

        // Compute sort flag from viewMode
        boolean sorted;
        // Only 10 to 17, 20 and 21 are unsorted. Every other mode counts as sorted, including 4, 5
        // and 22 to 25, whose groups have no unsorted form.
        switch (viewMode) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6:
            case 7: case 8: case 9: case 18: case 19: case 22: case 23:
            case 24: case 25:
                sorted = true;
                break;
            default:
                sorted = false;
                break;
        }
        this.isSortOn = sorted;

        // Check the correct radio item based on viewMode
        int targetId = 0;
        // Each radio item stands for a whole group of up to four filter and sort variants; for
        // example, 13 (filtered, unsorted) checks the same item as 2.
        switch (viewMode) {
            case 0: case 1: case 10: case 11:
                targetId = R.id.mode_split;
                break;
            case 2: case 3: case 12: case 13:
                targetId = R.id.library_ui_view_mode_main_lyrics_big;
                break;
            case 4: case 5:
                targetId = R.id.mode_all_finglish;
                break;
            case 6: case 7: case 14: case 15:
                targetId = R.id.view_mode_all_finglish;
                break;
            case 8: case 9: case 16: case 17:
                targetId = R.id.library_ui_view_mode_main_lyrics_big_copy_2;
                break;
            case 18: case 19: case 20: case 21:
                targetId = R.id.library_ui_view_mode_main_plays;
                break;
            case 22: case 23:
                targetId = R.id.mode_source_finglish;
                break;
            case 24: case 25:
                targetId = R.id.mode_source_finglish_history;
                break;
        }
        // Unknown modes check no radio item
        MenuItem radioItem = targetId != 0 ? menu.findItem(targetId) : null;
        if (radioItem != null) radioItem.setChecked(true);

        MenuItem filterItem = menu.findItem(R.id.library_ui_view_mode_filter_played);
        // The null checks let a menu resource that lacks a toggle item still be set up.
        if (filterItem != null) filterItem.setChecked(isFilterOn);

        MenuItem sortItem = menu.findItem(R.id.xml_fake_uid_02122aeb);
        if (sortItem != null) sortItem.setChecked(isSortOn);

        return true;
    }

    @Override
    public boolean onItemSelected(MenuItem item, int itemId) {
        int newMode;

        // Resolve to a layoutMode. For view-mode selections (radio group), take
        // the base mode directly. For toggle selections, toggle the checked state
        // and read the current viewMode from state.

        ViewModeStateHolder holder = viewModeState;

        // Radio items map to the first (sorted, unfiltered) mode of their group; the current flags
        // are applied further down.
        if (itemId == R.id.mode_split) newMode = 0;
        else if (itemId == R.id.mode_all_finglish) newMode = 4;
        else if (itemId == R.id.view_mode_all_finglish) newMode = 6;
        else if (itemId == R.id.library_ui_view_mode_main_lyrics_big) newMode = 2;
        else if (itemId == R.id.library_ui_view_mode_main_lyrics_big_copy_2) newMode = 8;
        else if (itemId == R.id.library_ui_view_mode_main_plays) newMode = 18;
        else if (itemId == R.id.mode_source_finglish) newMode = 22;
        else if (itemId == R.id.mode_source_finglish_history) newMode = 24;
        else {
            // Filter / sort toggle — flip checked state, then read current viewMode
            if (itemId == R.id.library_ui_view_mode_filter_played) {
                // The toggle flips its own checked state and the field copies it, keeping the item
                // and the flag in step.
                item.setChecked(!item.isChecked());
                isFilterOn = item.isChecked();
            } else if (itemId == R.id.xml_fake_uid_02122aeb) {
                item.setChecked(!item.isChecked());
                isSortOn = item.isChecked();
            } else {
                // Any other id is reported as not handled, and nothing is written or posted.
                return false;
            }
            // A toggle keeps the current group. For example, current mode 2 with the filter just
            // turned on goes through base 2 and becomes 3.
            newMode = ((Number) holder.getViewModeState().getViewMode().getValue()).intValue();
        }

        // Compose newMode from the selected mode + filter + sort flags
        boolean filter = isFilterOn;
        boolean sort = isSortOn;

        // Reduce the selected mode to the first mode of its group
        int base = 0;
        // Only the toggle path can reach the exception, by reading a stored value outside these
        // groups. By then the toggle's item and field have already been flipped.
        switch (newMode) {
            case 0: case 1: case 10: case 11: base = 0; break;
            case 2: case 3: case 12: case 13: base = 2; break;
            case 4: case 5: base = 4; break;
            case 6: case 7: case 14: case 15: base = 6; break;
            case 8: case 9: case 16: case 17: base = 8; break;
            case 18: case 19: case 20: case 21: base = 18; break;
            case 22: case 23: base = 22; break;
            case 24: case 25: base = 24; break;
            default:
                throw new InvalidParameterException("viewMode: " + newMode + " is not valid");
        }

        // Decompose to layoutMode
        switch (base) {
            // Four-variant groups: filtering adds 1, and turning sort off adds 10 for groups 0 and
            // 2, 8 for groups 6 and 8, and 2 for group 18. For example, base 8, filtered and
            // unsorted, gives 17.
            case 0:
                if (filter && sort) newMode = 1;
                else if (filter && !sort) newMode = 11;
                else if (!filter && sort) newMode = 0;
                else newMode = 10;
                break;
            case 2:
                if (filter && sort) newMode = 3;
                else if (filter && !sort) newMode = 13;
                else if (!filter && sort) newMode = 2;
                else newMode = 12;
                break;
            case 4:
                // Groups 4, 22 and 24 have no unsorted variant, so the sort flag is ignored for
                // them.
                newMode = filter ? 5 : 4;
                break;
            case 6:
                if (filter && sort) newMode = 7;
                else if (filter && !sort) newMode = 15;
                else if (!filter && sort) newMode = 6;
                else newMode = 14;
                break;
            case 8:
                if (filter && sort) newMode = 9;
                else if (filter && !sort) newMode = 17;
                else if (!filter && sort) newMode = 8;
                else newMode = 16;
                break;
            case 18:
                if (filter && sort) newMode = 19;
                else if (filter && !sort) newMode = 21;
                else if (!filter && sort) newMode = 18;
                else newMode = 20;
                break;
            case 22:
                newMode = filter ? 23 : 22;
                break;
            case 24:
                newMode = filter ? 25 : 24;
                break;
        }

        // Apply — for toggles the checked state is already flipped above,
        // for view-mode items we need to set it now
        if (itemId != R.id.library_ui_view_mode_filter_played && itemId != R.id.xml_fake_uid_02122aeb) {
            item.setChecked(true);
        }
        // The value is stored before the event is posted, so subscribers that read the holder see
        // the new mode.
        holder.getViewModeState().getViewMode().setValue(newMode);
        EventBus.getDefault().post(new ViewModeChangedEvent());
        return true;
    }
}
