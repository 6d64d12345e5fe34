package app.metadata;

import app.grid.GridScreen;
import app.media.AppUtils;
import app.menu.ScrollableView;
import app.ui.base.ScreenHost;
import app.widgets.ListItem;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * {@link MetadataCallbacks} is an interface used for metadata.
 */
public interface MetadataCallbacks extends ScreenHost, ScrollableView, GridScreen {

    /**
     * Takes the same items, callbacks and view mode that MetadataAdapter's constructor takes.
     */
    void showItems(@NonNull ArrayList<ListItem> mediaItems, AppUtils callbacks, int viewType);

    void updateItems(int startPosition, final ArrayList<ListItem> items);

    void showPage(final int page);
}
