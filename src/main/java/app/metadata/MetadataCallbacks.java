/*
 * Host contract for a metadata screen. It combines screen, scroll and grid roles with calls to
 * show items in a view mode, update categories from a start position and switch pages.
 */
package app.metadata;

import app.grid.GridScreen;
import app.adapter.ItemActionHelper;
import app.menu.ScrollableView;
import app.ui.base.ScreenHost;
import app.widgets.ListItem;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * {@link MetadataCallbacks} is an interface used for metadata.
 */
public interface MetadataCallbacks extends ScreenHost, ScrollableView, GridScreen {

    void showItems(@NonNull ArrayList<ListItem> mediaItems, ItemActionHelper callbacks, int viewType);

    void updateItems(int startPosition, final ArrayList<MetadataSelectCategory> items);

    void showPage(final int page);
}
