/*
 * View contract for a list screen. It adds the calls a presenter uses to feed paged data, section
 * indexes, item layouts and range updates to the list.
 */
package app.ui.presenter;

import androidx.paging.PagedList;
import app.grid.GridScreen;
import app.ui.base.ScreenHost;
import app.ui.base.SelectionHost;
import app.widgets.ListItem;

import sections.SectionIndexer;

import java.util.List;

public interface ListView<T> extends ScreenHost, SelectionHost, GridScreen {
    void clearListener();

    void releaseAdapter();

    void setCursorData(PagedList<T> audioDevice);

    void setFilterState(SectionIndexer sectionIndexer);

    void setItems(int viewType, List<ListItem> items);

    void refreshRange(int position, int size, List<ListItem> item);
}
