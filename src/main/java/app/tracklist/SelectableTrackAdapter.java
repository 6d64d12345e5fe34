/*
 * Section list adapter for Track2 items that marks one row as selected and feeds album-art
 * preloading. getPreloadItems yields at most one (position, track) pair, which
 * getPreloadRequestBuilder later unpacks to build the load request for that track's art. Selection
 * changes are delegated to SelectableAdapter.SelectionHelper, with this adapter passed as the
 * argument.
 */
package app.tracklist;

import app.gallery2.TrackViewHolder;
import app.media.Track2;
import app.player3.ImageLoadListener;
import app.selection.SelectableAdapter;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import com.bumptech.glide.RequestBuilder;

public final class SelectableTrackAdapter extends app.list.SelectableSectionAdapter<Track2, TrackViewHolder> implements SelectableAdapter, ImageLoadListener {

    /**
     * Starts at 0 by Java default, so the first row reports view type 1 until another position is
     * set.
     */
    public int selectedPosition;

    @Override
    public final TrackViewHolder createViewHolder(int viewType, ListItem item, ViewGroup parent) {
        return TrackViewHolder.Companion.createViewHolder(viewType, item, parent);
    }

    // view type 1 marks the selected row
    @Override
    public final int getItemType(int position) {
        return position == this.selectedPosition ? 1 : 0;
    }

    @Override
    public final int getSelectedPosition() {
      return this.selectedPosition;
    }

    @Override
    public final void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
    }

  @Override
  public final ArrayList getPreloadItems(int position) {
    int itemCount = getItemCount();
    // The list is empty when there are no rows, when the position is past the end, or when the
    // inherited viewType is not plain mode.
    if (itemCount <= 0 || position >= itemCount || !ImageLoadListener.ModeHelper.isPlainMode(viewType)) {
      return new ArrayList();
    }

    Track2 item = getItemAt(position);
    if (item != null) {
      return CollectionsKt.arrayListOf(new Pair[]{new Pair<>(position, item)});
    } else {
      return new ArrayList();
    }
  }

  @Override
  public final RequestBuilder getPreloadRequestBuilder(@NotNull Object item) {
    // Expects the Pair built by getPreloadItems; any other object fails the cast with a
    // ClassCastException.
    Pair pair = (Pair) item;

    Track2 track = (Track2) pair.getSecond();
    return TrackViewHolder.Companion.loadAlbumArt(context, track);
  }

    @Override
    public final void clearSelection() {
        SelectableAdapter.SelectionHelper.refreshCurrent(this);
    }

    @Override
    public final void select(int position) {
        SelectableAdapter.SelectionHelper.moveSelection(this, position);
    }

    public SelectableTrackAdapter(int viewType, Context context, List items, boolean hasHeaders) {
        super(viewType, context, items, hasHeaders);
    }
}
