/*
 * Recycler adapter that lists LibraryView items as selectable rows that can be reordered. Every
 * row uses one view type and one layout, built from the first section's ListItem; binding wraps
 * each item in a ScanInfoItem and pushes it through the holder's ListItem into its
 * CustomMetadataView. Moves go through onItemMove, which reorders items and notifies the
 * RecyclerView, while diff results arriving through the ListUpdateCallback methods become range
 * notifications.
 */
package app.ui.tracklist;

import app.helpers.ViewHelper;
import prirelor.gmmp.R;
import app.info.view.ScanInfoItem;
import app.norrolix.LibraryView;
import app.preferences.ViewModeTables;
import app.rx.subjects.LatestValueSubject;
import app.rx.subjects.MulticastSubject;
import app.ui.base.RecyclerSelectableAdapter;
import app.ui.callbacks.HolderCallbacks;
import app.util.IntPair;
import app.viewbinding.LifecycleLazy;
import app.widgets.ListItem;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import prirelor.gmmp.ui.shared.view.CustomMetadataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class TrackListAdapter extends RecyclerSelectableAdapter implements HolderCallbacks {

  @NotNull
  public final List<ListItem> sections;

  /**
   * Set only through setRange, and null until then.
   */
  public IntPair<Integer, Integer> range;

  @NotNull
  public final ArrayList<LibraryView> items;

  @NotNull
  public final LatestValueSubject<RecyclerView.ViewHolder> holderCallbacks;

  @NotNull
  public final MulticastSubject eventRelay;

  /**
   * Chosen by the caller; here only the mode-three check in onCreateViewHolder reads it.
   */
  public final int gridSize;

  @Override
  public void setRange(@NotNull IntPair<Integer, Integer> vals) {
    this.range = vals;
  }

  @Override
  public IntPair<Integer, Integer> getRange() {
    return this.range;
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids come from each item's hashCode, so two items with equal hashes share an id.
    return (long) (this.items.get(position)).hashCode();
  }

  @Override
  public int getItemViewType(int position) {
    // Single view type, which is why onCreateViewHolder ignores viewType.
    return 0;
  }

  @NotNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
    // Always the first section, so sections must hold at least one entry or get throws.
    ListItem section = this.sections.get(0);
    MetadataViewHolder viewHolder = new MetadataViewHolder(ViewHelper.inflateLayout(parent, R.layout.view_select_row, false), section);
    this.bindClickObservers(viewHolder);
    this.bindLongClickObservers(viewHolder);

    if (ViewModeTables.isModeThree(this.gridSize)) {
      HolderCallbacks.Defaults.attachHolder(this, viewHolder);
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
    MetadataViewHolder trackListViewHolder = (MetadataViewHolder) holder;
    this.bindChecked(trackListViewHolder, position);
    trackListViewHolder.recycle();
    LibraryView item = this.items.get(position);
    trackListViewHolder.setMetadataItem(item);
    ScanInfoItem info = new ScanInfoItem();
    info.source = item;
    CustomMetadataView metadataView = trackListViewHolder.getMetadataView();
    Map<Integer, Integer> textColors =
        metadataView.getTextColors();
    ListItem listItem = trackListViewHolder.getListItem();
    // Updating the list item before setMetadataModel gives the view a model already filled with
    // this item and with the view's own text colours.
    listItem.update(info, textColors);
    metadataView.setMetadataModel(listItem);
  }

  @Override
  public void onViewRecycled(@NotNull RecyclerView.ViewHolder holder) {
    MetadataViewHolder trackListViewHolder = (MetadataViewHolder) holder;
  }

  @NotNull
  @Override
  public final MulticastSubject getDragState() {
    return this.eventRelay;
  }

  @NotNull
  @Override
  public LatestValueSubject<RecyclerView.ViewHolder> getHolderCallbacks() {
    return this.holderCallbacks;
  }

  // The diff callbacks of ListUpdateCallback, passed on as item-range notifications.
  @Override
  public final void onInserted(int position, int count) {
    notifyItemRangeInserted(position, count);
  }

  @Override
  public final void onMoved(int fromPosition, int toPosition) {
    notifyItemMoved(fromPosition, toPosition);
  }

  @Override
  public final void onChanged(int position, int count, Object payload) {
    notifyItemRangeChanged(position, count, payload);
  }

  @Override
  public void onItemMove(int oldPos, int newPos) {
    HolderCallbacks.Defaults.onMoved(this, oldPos, newPos);
    // Remove, then insert: moving A from 0 to 2 in [A, B, C, D] gives [B, C, A, D].
    this.items.add(newPos, this.items.remove(oldPos));
    this.notifyItemMoved(oldPos, newPos);
  }

  public TrackListAdapter(@NotNull Context context, @NotNull ArrayList items, int gridSize, List sections) {
    super(context, true);
    // Stores the caller's list itself rather than a copy, so onItemMove reorders that same list.
    this.items = items;
    this.gridSize = gridSize;
    this.sections = sections;
    // Each adapter gets fresh subjects, exposed by getHolderCallbacks and getDragState.
    this.holderCallbacks = new LatestValueSubject<>();
    this.eventRelay = new MulticastSubject();
  }
}
