/*
 * Supplies the album details RecyclerView with an optional album row followed by tracks held in an
 * AsyncListDiffer, and can split them into sections through SectionedGridAdapter.SectionHelper.
 * List and adapter positions differ by headerOffset, and when isSectioned is true the helper maps
 * them further, so counts, ids, binds and range notifications all use that mapping.
 * onCreateViewHolder turns view types back into holders: a NativeAdViewHolder for rows the helper
 * reports as headers, otherwise a MediaItemViewHolder for the album row or a track row.
 */
package app.album.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import album.AlbumDetails;

import app.grid2.NativeAdViewHolder;
import app.grid2.SectionedGridAdapter;
import app.grid2.SpanLayout;
import app.helpers.ViewHelper;
import app.media.Release;
import app.media.Track2;
import app.player3.PlaylistController;
import app.preferences.ViewModeTables;
import app.selection.SelectableAdapter;
import app.ui.base.RecyclerSelectableAdapter;
import app.ui.presenter.ItemDiffCallback;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import prirelor.gmmp.R;

public final class MediaListAdapter extends RecyclerSelectableAdapter implements SelectableAdapter, SectionedGridAdapter {

  /**
   * Source of the tracks: the count, ids and binding all read getCurrentList, not items.
   */
  public final AsyncListDiffer<Track2> differ;
  public final boolean headerFirst;
  /**
   * 1 when headerFirst, else 0; added to each list position before notifying, so a change at list
   * position 0 is reported at adapter position 1.
   */
  public final int headerOffset;
  public final int itemLayoutRes;
  /**
   * Key passed in as layoutId: header rows get view type sectionId + 1000000, track rows inflate
   * ViewModeTables.getTertiaryResId(sectionId), and ad holders are created for it.
   */
  public int sectionId;

  /**
   * -1 = no selection
   */
  public int highlightedPosition;

  public boolean selectionMode;
  /**
   * Has to be set through setSpanLayout before getLayout or getRowStart runs, since getLayout
   * throws on null.
   */
  public SpanLayout selectionHelper;

  /**
   * When null, getItemCount adds no album row and new holders get an empty album with release id
   * -1.
   */
  public AlbumDetails header;
  public List<ListItem> items;

  public int columnCount;

  public MediaListAdapter(int layoutId, Context context, List<ListItem> items, boolean headerFirst) {
    super(context, true);
    sectionId = layoutId;
    this.items = items;
    this.headerFirst = headerFirst;
    this.itemLayoutRes = R.layout.list_item_album_details_header;
    this.differ = new AsyncListDiffer<>(this, new ItemDiffCallback<>());
    highlightedPosition = -1;
    columnCount = 1;
    int i = 0;
    if (headerFirst) {
      i = 1;
    }
    this.headerOffset = i;
  }

  @Override
  public final boolean isSectioned() {
    return this.selectionMode;
  }

  @Override
  public final int getRowStart(int i) {
    return getLayout().getRowIndex(i);
  }

  @Override
  public final int getSize() {
    return this.sectionId;
  }

  @Override
  public final SpanLayout getLayout() {
    SpanLayout spanLayout = this.selectionHelper;
    Objects.requireNonNull(spanLayout);
    return spanLayout;
  }

  @Override
  public final int getPage() {
    return this.columnCount;
  }

  @Override
  public final void setCurrent(int i) {
    this.sectionId = i;
  }

  @Override
  public final List<ListItem> getItems() {
    return this.items;
  }

  @Override
  public final void setItems(List<ListItem> list) {
    this.items = list;
  }

  @Override
  public final void setSectioned(boolean z) {
    this.selectionMode = z;
  }

  @Override
  public final void setPage(int i) {
    this.columnCount = i;
  }

  @Override
  public final void setSpanLayout(SpanLayout selectionHelper) {
    this.selectionHelper = selectionHelper;
  }

  @Override
  public final void setSelectedPosition(int position) {
    this.highlightedPosition = position;
  }

  @Override
  public final int getSelectedPosition() {
    return this.highlightedPosition;
  }

  /**
   * A header row gets sectionId + 1000000. Otherwise the section index, less one when header is
   * set, is -1 for the album row, which maps global index 2; a track row maps 1 when its section
   * index equals highlightedPosition and 0 otherwise.
   */
  @Override
  public final int getItemViewType(int position) {
    int global;
    if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
      return this.sectionId + 1000000;
    }
    int sectionPosition = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
    if ((header != null ? sectionPosition - 1 : sectionPosition) == -1) {
      global = PlaylistController.PlaylistHelper.getGlobalIndex(this, 2);
    } else {
      global = PlaylistController.PlaylistHelper.getGlobalIndex(this, sectionPosition == highlightedPosition ? 1 : 0);
    }
    return global;
  }

  @Override
  public final int getItemCount() {
    AlbumDetails albumDetails = header;
    // Example: 10 tracks and a header give 11 rows; in sectioned mode getAdjustedPosition turns
    // that count into the sectioned one.
    int currentListSize = differ.getCurrentList().size() + (albumDetails != null ? 1 : 0);
    if (!isSectioned()) {
      return currentListSize;
    }
    return SectionedGridAdapter.SectionHelper.getAdjustedPosition(this, currentListSize);
  }

  @Override
  public final void onInserted(int position, int count) {
    if (!isSectioned()) {
      notifyItemRangeInserted(headerOffset + position, count);
      return;
    }
    // The start is shifted past the header before getPositionOffset, while getRangeSize gets the
    // unshifted list position.
    notifyItemRangeInserted(SectionedGridAdapter.SectionHelper.getPositionOffset(this, headerOffset + position), SectionedGridAdapter.SectionHelper.getRangeSize(this, position, count));
  }

  @Override
  public final void onChanged(int position, int count, Object payload) {
    if (!isSectioned()) {
      notifyItemRangeChanged(headerOffset + position, count, payload);
      return;
    }
    notifyItemRangeChanged(SectionedGridAdapter.SectionHelper.getPositionOffset(this, headerOffset + position), SectionedGridAdapter.SectionHelper.getRangeSize(this, position, count), payload);
  }

  @Override
  public final void onRemoved(int position, int count) {
    if (!isSectioned()) {
      // Removal goes through the superclass onRemoved with the same mapping, rather than straight
      // to a notify call as insert and change do.
      super.onRemoved(headerOffset + position, count);
      return;
    }
    super.onRemoved(SectionedGridAdapter.SectionHelper.getPositionOffset(this, headerOffset + position), SectionedGridAdapter.SectionHelper.getRangeSize(this, position, count));
  }

  @Override
  public final void onMoved(int fromPosition, int toPosition) {
    if (!isSectioned()) {
      // Both ends are shifted: with a header, a move from 0 to 2 is reported as 1 to 3.
      notifyItemMoved(fromPosition + this.headerOffset, headerOffset + toPosition);
      return;
    }
    notifyItemMoved(SectionedGridAdapter.SectionHelper.getPositionOffset(this, headerOffset + fromPosition), SectionedGridAdapter.SectionHelper.getPositionOffset(this, headerOffset + toPosition));
  }

  @Override
  public final long getItemId(int position) {
    // Header rows get ids from -1000000 downward by row start, so row start 3 gives -1000003; the
    // album row gets -1; track rows use their Track2 id.
    if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
      return -1000000L - getRowStart(position);
    }
    int sectionIndex = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
    if (this.header != null) {
      sectionIndex--;
    }
    if (sectionIndex < 0) {
      return -1L;
    }
    return this.differ.getCurrentList().get(sectionIndex).id;
  }

  @Override
  public final void onProgress(int position) {
    int page;
    // Without sections the position is moved past the header row and passed to the superclass;
    // with sections the shifted position's section index is added to selectedItems when absent,
    // otherwise passed to its remove, and that one row is refreshed.
    if (!isSectioned()) {
      if (header != null) {
        page = position + 1;
      } else {
        page = position;
      }
      super.onProgress(page);
      return;
    }
    if (header != null) {
      position++;
    }
    int sectionIndex = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
    if (!selectedItems.contains(sectionIndex)) {
      selectedItems.add(sectionIndex);
    } else {
      selectedItems.remove(sectionIndex);
    }
    notifyItemRangeChanged(position, 1);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType != sectionId + 1000000) {
      AlbumDetails albumDetails;
      if (viewType == PlaylistController.PlaylistHelper.getGlobalIndex(this, 2)) {
        AlbumDetails albumDetails2 = header;
        if (albumDetails2 == null) {
          // Empty album with release id -1 and no tracks, so the holder can exist before header is
          // set; onBindViewHolder swaps in the real album at position 0.
          albumDetails2 = new AlbumDetails(new Release(-1L), CollectionsKt.emptyList(), 0, 0);
        }
        ListItem item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
        boolean z = true;
        View view = ViewHelper.inflateLayout(parent, this.itemLayoutRes, false);
        MediaItemViewHolder holder = new MediaItemViewHolder(view, albumDetails2, item, z);
        // Only media holders get click and long-click observers; the ad holder is returned without
        // them.
        bindClickObservers(holder);
        bindLongClickObservers(holder);
        return holder;
      } else {
        int secondaryResId = ViewModeTables.getTertiaryResId(this.sectionId);
        AlbumDetails albumDetails3 = header;
        if (albumDetails3 != null) {
          albumDetails = albumDetails3;
        } else {
          albumDetails = new AlbumDetails(new Release(-1L), CollectionsKt.emptyList(), 0, 0);
        }
        ListItem item2 = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
        boolean hasHeader = headerFirst;
        View view2 = ViewHelper.inflateLayout(parent, secondaryResId, false);
        MediaItemViewHolder holder2 = new MediaItemViewHolder(view2, albumDetails, item2, hasHeader);
        bindClickObservers(holder2);
        bindLongClickObservers(holder2);
        return holder2;
      }
    }
    int size = this.sectionId;
    int listSize = this.differ.getCurrentList().size();
    NativeAdViewHolder holder3 = NativeAdViewHolder.NativeAdViewHolderFactory.create(size, parent, listSize);
    holder3.bindViews(context);
    return holder3;
  }

  @Override
  public final void onViewRecycled(RecyclerView.ViewHolder holder) {
    ((MetadataViewHolder) holder).recycle();
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    MetadataViewHolder metadataViewHolder = (MetadataViewHolder) holder;
    // Header rows clear selectedPosition and load an ad only if the holder really is a
    // NativeAdViewHolder; they skip checked state and item binding.
    if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
      metadataViewHolder.selectedPosition = null;
      NativeAdViewHolder nativeAdViewHolder = metadataViewHolder instanceof NativeAdViewHolder ? (NativeAdViewHolder) metadataViewHolder : null;
      if (nativeAdViewHolder != null) {
        nativeAdViewHolder.bindAd(this.context);
      }
      return;
    }
    // The album row may still hold the empty album from creation, so the current header is pushed
    // in on each bind of position 0.
    if (this.headerFirst && position == 0) {
      AlbumDetails albumDetails = this.header;
      if (albumDetails != null) {
        MediaItemViewHolder mediaItemViewHolder = metadataViewHolder instanceof MediaItemViewHolder ? (MediaItemViewHolder) metadataViewHolder : null;
        if (mediaItemViewHolder != null) {
          mediaItemViewHolder.nowPlayingItem = albumDetails;
        }
      }
    }
    int sectionIndex = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
    bindChecked(metadataViewHolder, sectionIndex);
    metadataViewHolder.bindItem(context, this.differ.getCurrentList(), sectionIndex);
    // Example: with headerFirst, section index 1 stores 0 and the album row stores -1.
    metadataViewHolder.selectedPosition = headerFirst ? sectionIndex - 1 : sectionIndex;
  }

  @Override
  public final int getColumnCount(int i) {
    return SectionedGridAdapter.SectionHelper.getPositionOffset(this, i);
  }

  @Override
  public final void select(int position) {
    SelectableAdapter.SelectionHelper.moveSelection(this, position);
  }

  @Override
  public final void clearSelection() {
    SelectableAdapter.SelectionHelper.refreshCurrent(this);
  }
}
