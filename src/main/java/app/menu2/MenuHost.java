/*
 * Options-menu contract: whether search is enabled, how the menu is inflated and how a selected
 * item is handled.
 */
package app.menu2;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.list.ListItem;

public interface MenuHost extends ListItem {

    boolean isSearchEnabled();

    boolean onCreateMenu(Menu menu, MenuInflater inflater);

    boolean onItemSelected(MenuItem item, int itemId);
}
