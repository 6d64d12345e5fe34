/*
 * Contract the queue screen implements for its presenter, joining several host, selection, search,
 * scroll and progress interfaces. Beyond those, the presenter can set a title, submit a paged list
 * of SizedLocalFile entries, update a range of ListItem rows, or insert a group of them at an
 * index.
 */
package app.playlist;

import androidx.paging.PagedList;

import app.ui.base.ScreenHost;

import app.ui.base.SelectionHost;

import app.menu.ScrollableView;

import app.player3.Refreshable;

import app.selection.PathLoader;

import app.search.SearchView2;

import app.header.SectionView;

import app.progress.ProgressView;

import app.files.SizedLocalFile;

import app.widgets.ListItem;

import java.util.List;

// contract interface
public interface QueueView extends ScreenHost, SelectionHost, SectionView, ScrollableView, Refreshable, PathLoader, SearchView2, ProgressView {

    // region Public Abstract Methods
    void showTitle(String title);

    void submitItems(PagedList<SizedLocalFile> items);

    void updateRange(int start, int count, List<ListItem> payload);

    void insertGroup(int index, List<ListItem> items);
    // endregion

}
