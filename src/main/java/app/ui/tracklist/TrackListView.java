/*
 * Screen contract for a track list that takes the items, grid size and sections TrackListAdapter
 * is built from, and can be asked to refresh.
 */
package app.ui.tracklist;

import app.menu.ScrollableView;
import app.player3.Refreshable;
import app.search.SearchView2;
import app.ui.base.ScreenHost;
import app.ui.callbacks.RangeHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TrackListView extends ScreenHost, RangeHolder, ScrollableView, Refreshable, SearchView2 {
  void setItems(@NotNull ArrayList<app.norrolix.LibraryView> items, int gridSize, List<app.widgets.ListItem> sections);

  void refresh();
}
