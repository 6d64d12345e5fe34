/*
 * Contract for the smart playlist screen: clear the rows, insert or update ListItem rows from a
 * start position, or submit a new SmartPlaylist list.
 */
package app.galnetix;

import java.util.List;

import app.ui.base.ScreenHost;
import app.ui.base.SelectionHost;
import app.grid.GridScreen;
import app.smartplaylist.SmartPlaylist;
import app.widgets.ListItem;

public interface SmartListView extends ScreenHost, SelectionHost, GridScreen {

    void clearItems();

    void insertItems(int startPosition, List<ListItem> list);

    void submitItems(List<? extends SmartPlaylist> list);

    void updateItems(int startPosition, List<ListItem> list);
}
