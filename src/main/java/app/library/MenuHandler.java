/*
 * Builds the library options menu and handles its items. The shuffle item toggles a value held by
 * the LibraryState. Settings and exit post navigation events on the default EventBus. onCreateMenu
 * copies the stored shuffle value onto the checkmark, so each fresh inflation shows the current
 * state.
 */
package app.library;

import app.menu2.MenuHost;

import app.nav.screens.ExitScreen;
import app.nav.screens.SettingsPage;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

import optional.Preference2;

import prirelor.gmmp.R;

public final class MenuHandler implements MenuHost {
    public final LibraryState fragment;

    public MenuHandler(LibraryState libraryState) {
        this.fragment = libraryState;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final boolean isSearchEnabled() {
        return true;
    }

    @Override
    public final boolean onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_options, menu);
        MenuItem findItem = menu.findItem(R.id.option_shuffle);
        // The inflated menu may lack the shuffle entry, so its checkmark is only synced when the
        // item exists.
        if (findItem != null) {
            findItem.setChecked(this.fragment.getShuffleEnabled().getValue());
        }
        return true;
    }

    @Override
    public final boolean onItemSelected(MenuItem menuItem, int i) {
        if (i == R.id.option_shuffle) {
            // The checkmark is flipped first and the new checked state is then stored, so the
            // state value always matches what the user sees.
            menuItem.setChecked(!menuItem.isChecked());
            this.fragment.getShuffleEnabled().setValue(Boolean.valueOf(menuItem.isChecked()));
            return true;
        } else if (i == R.id.option_settings) {
            EventBus.getDefault().post(new SettingsPage(Collections.emptyList(), true));
            return true;
        } else if (i != R.id.option_exit) {
            return false;
        } else {
            EventBus.getDefault().post(new ExitScreen());
            return true;
        }
    }
}
