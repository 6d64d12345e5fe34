/*
 * Queue screen view contract that combines several view roles and adds a request to redraw the
 * list rows.
 */
package app.player.ui;

import app.menu.ScrollableView;
import app.player3.ArtworkView;
import app.player3.Refreshable;
import app.search.SearchView2;
import app.ui.queue.LibraryView;

public interface QueueContract extends LibraryView, ScrollableView, ArtworkView, Refreshable, SearchView2 {
    void redrawRows();
}
