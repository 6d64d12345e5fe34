/*
 * Contract a sectioned grid screen offers: reload the list, apply span and section changes,
 * install the adapter and section indexer, replace the items, and scroll to the top.
 */
package app.list;

import app.grid.GridScreen;
import app.ui.base.ScreenHost;
import app.ui.base.SelectionHost;
import app.widgets.ListItem;

import sections.SectionIndexer;

import java.util.List;

public interface SectionView<T> extends ScreenHost, SelectionHost, GridScreen {
    void reload();

    void onRangeChanged(int range, int spanCount, List<ListItem> sections);

    void setupAdapter(int pageSize, List<ListItem> items);

    void setSectionIndexer(SectionIndexer indexer);

    void setItems(List<? extends T> items);

    void scrollToTop();
}
