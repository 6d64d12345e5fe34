/*
 * Contract the queue screen's view fulfils. Through it the view can show loading, empty and
 * progress states, insert or replace runs of list items by position, scroll, take the paged track
 * list and open a details dialog. It also carries the screen, selection, grid, view-contract and
 * context roles it inherits.
 */
package app.ui.queue;

import androidx.paging.PagedList;

import app.grid.GridScreen;
import app.media.Track;
import app.player.ui.QueueDetails;
import app.player3.ContextProvider;
import app.ui.base.ScreenHost;
import app.ui.base.SelectionHost;
import app.contracts.ViewContract;
import app.widgets.ListItem;

import java.util.List;

public interface LibraryView extends ScreenHost, SelectionHost, GridScreen, ViewContract, ContextProvider {
    void scrollToPosition(int position);

    void setSortOrder(PagedList<Track> sortOrder);

    void hideProgress();

    void insertItems(int position, List<ListItem> items);

    void replaceItems(int position, int count, List<ListItem> items);

    void showDialog(QueueDetails details);

    void showEmpty();

    void showLoading();
}
