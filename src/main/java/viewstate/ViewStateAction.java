package viewstate;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.greenrobot.eventbus.EventBus;

import app.menu2.MenuHost;
import app.nav.screens.NavigationEntry;
import prirelor.gmmp.R;

/**
 * The "choose views" item of a library pager's options menu: it opens the screen that picks and
 * orders the pager's library views (a LibraryViewSelectScreen for the pager's view-select key).
 */
public final class ViewStateAction implements MenuHost {
    public final NavigationEntry screen;

    public ViewStateAction(NavigationEntry screen) {
        this.screen = screen;
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public boolean onCreateMenu(Menu menu, MenuInflater inflater) {
        if (menu.findItem(R.id.action_view_select) == null) {
            menu.add(Menu.NONE, R.id.action_view_select, Menu.NONE, R.string.view_order);
        }
        return true;
    }

    @Override
    public boolean onItemSelected(MenuItem item, int itemId) {
        if (itemId == R.id.action_view_select) {
            // Screens are opened by posting their navigation entry.
            EventBus.getDefault().post(screen);
            return true;
        }
        return false;
    }
}
