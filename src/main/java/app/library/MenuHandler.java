package app.library;

import app.menu2.MenuHost;

import app.nav.screens.ExitScreen;
import app.nav.screens.SettingsPage;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import collections.EmptyItemList;

import events.EventDispatcher;

import optional.Preference2;

/**
 * Options menu for the library screen, backed by the shuffle preference of its LibraryState.
 */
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
        if (findItem != null) {
            // The check mark mirrors the stored shuffle preference each time the menu is built; a
            // missing item is ignored.
            findItem.setChecked((Boolean) ((Preference2) this.fragment.shuffleEnabled.getValue()).getValue());
        }
        return true;
    }

    @Override
    public final boolean onItemSelected(MenuItem menuItem, int i) {
        if (i == R.id.option_shuffle) {
            // The check is toggled first and the new state then stored, so the preference matches
            // what the item shows.
            menuItem.setChecked(!menuItem.isChecked());
            ((Preference2) this.fragment.shuffleEnabled.getValue()).setValue(Boolean.valueOf(menuItem.isChecked()));
            return true;
        } else if (i == R.id.option_settings) {
            EventDispatcher.getDefault().post(new SettingsPage(EmptyItemList.INSTANCE, true));
            return true;
        } else if (i != R.id.option_exit) {
            return false;
        } else {
            EventDispatcher.getDefault().post(new ExitScreen());
            return true;
        }
    }
}
