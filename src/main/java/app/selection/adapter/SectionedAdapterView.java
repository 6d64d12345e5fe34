/*
 * Screen contract that joins the host, grid, selection, scrolling, context and search roles and
 * adds two calls: one shows a flat item list, the other shows sectioned search results with their
 * items.
 */
package app.selection.adapter;

import album.SearchDetails;
import app.grid.GridScreen;
import app.menu.ScrollableView;
import app.player3.ContextProvider;
import app.search.SearchView2;
import app.ui.base.ScreenHost;
import app.ui.base.SelectionHost;
import app.widgets.ListItem;

import java.util.List;

public interface SectionedAdapterView extends ScreenHost, GridScreen, SelectionHost, ScrollableView, ContextProvider, SearchView2 {

    void showItems(int index, List<ListItem> items);

    void showSections(SearchDetails sections, int index, List<ListItem> items);
}
