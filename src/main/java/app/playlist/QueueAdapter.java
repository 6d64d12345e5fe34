/*
 * Backs the playlist queue list with a paged adapter over SizedLocalFile entries that runs either
 * flat or sectioned, with selectionMode as the switch that isSectioned reads. In sectioned mode
 * every list-change notification and the item count are translated through the
 * SectionedGridAdapter helpers, and header positions get native ad holders. selectedPosition marks
 * the current entry: it flips the sign of that row's ID, picks its view type, and is kept on the
 * same entry by swapItems after a drag. The remaining fields are plain state that the shared
 * helper interfaces read and write through the getters and setters.
 */
package app.playlist;

import androidx.paging.PagedList;

import app.util.IntPair;

import app.ui.base.PagedSelectableAdapter;

import app.selection.SelectableAdapter;

import sections.SectionFormatter;

import app.header.HeaderAdapter;

import app.player3.PlaylistController;

import app.grid2.SectionedGridAdapter;

import app.grid2.SpanLayout;

import app.grid2.NativeAdViewHolder;

import app.ui.presenter.MetadataViewHolder;

import app.files.LocalFile;

import app.files.SizedLocalFile;

import sections.SectionIndexer;

import app.rx.subjects.LatestValueSubject;

import kotlin.collections.MapsKt;

import app.widgets.ListItem;

import app.helpers.ViewHelper;

import app.preferences.ViewModeTables;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

// RecyclerView adapter
public final class QueueAdapter extends PagedSelectableAdapter implements HeaderAdapter, SelectableAdapter, SectionFormatter, SectionedGridAdapter {

    /**
     * Section index used by indexOf; it starts with an empty map.
     */
    public final SectionIndexer lookup;
    public final LatestValueSubject<RecyclerView.ViewHolder> pendingCallbacks;
    public List<ListItem> items;
    public boolean selectionMode;
    public SpanLayout selectionModel;
    public IntPair<Integer, Integer> selectionRange;
    public int selectedPosition;
    /**
     * Layout code read by getSize and written by setCurrent; the header view type and the row
     * layout are both derived from it.
     */
    public int viewMode;
    public int page;

    public QueueAdapter(Context context, List<ListItem> items, int viewMode) {
        super(context, new QueueItemCallback(), true);
        this.viewMode = viewMode;
        this.items = items;
        // -1 marks no selection, so no row gets the negated ID or the selected view type until a
        // position is set.
        this.selectedPosition = -1;
        this.page = 1;
        this.pendingCallbacks = new LatestValueSubject<>();
        this.lookup = new SectionIndexer(MapsKt.emptyMap());
    }

    @Override
    public final boolean isSectioned() {
        return selectionMode;
    }

    @Override
    public final void setupFrom(PagedList another) {
        // The selection range is cleared before the new list is installed, so a range from the old
        // list never applies to the new one.
        setSelectionRange(null);
        super.setupFrom(another);
    }

    @Override
    public final void onMoved(int from, int to) {
        if (!selectionMode) notifyItemMoved(from, to);
        else notifyItemMoved(SectionedGridAdapter.SectionHelper.getPositionOffset(this, from), SectionedGridAdapter.SectionHelper.getPositionOffset(this, to));
    }

    @Override
    public final void setSelectionRange(IntPair<Integer, Integer> range) { selectionRange = range; }

    @Override
    public final int getSize() {
        return viewMode;
    }

    @Override
    public final void setSectioned(boolean z) {
        selectionMode = z;
    }

    @Override
    public final void setSpanLayout(SpanLayout layout) { selectionModel = layout; }

    @Override
    public final int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public final void onInserted(int start, int count) {
        // Flat mode passes positions straight through; sectioned mode maps the start through
        // getPositionOffset and the count through getRangeSize, as onMoved, onRemoved and
        // onChanged do.
        if (!selectionMode) notifyItemRangeInserted(start, count);
        else notifyItemRangeInserted(SectionedGridAdapter.SectionHelper.getPositionOffset(this, start), SectionedGridAdapter.SectionHelper.getRangeSize(this, start, count));
    }

    @Override
    public final IntPair<Integer, Integer> getSelectionRange() { return selectionRange; }

    @Override
    public final void setSelectedPosition(int i) {
        selectedPosition = i;
    }

    @Override
    public final void setPage(int i) {
        page = i;
    }

    @Override
    public final int getColumnCount(int position) {
        return SectionedGridAdapter.SectionHelper.getPositionOffset(this, position);
    }

    @Override
    public final void select(int position) {
        SelectableAdapter.SelectionHelper.moveSelection(this, position);
    }

    @Override
    public final int indexOf(String query) {
        return getLookup().indexOf(query);
    }

    @Override
    public final List<ListItem> getItems() {
        return items;
    }

    @Override
    public final void onRemoved(int positionStart, int itemCount) {
        if (!selectionMode) notifyItemRangeRemoved(positionStart, itemCount);
        else notifyItemRangeRemoved(SectionedGridAdapter.SectionHelper.getPositionOffset(this, positionStart), SectionedGridAdapter.SectionHelper.getRangeSize(this, positionStart, itemCount));
    }

    @Override
    public final SpanLayout getLayout() { return selectionModel; }

    @Override
    public final int getItemCount() {
        int total = super.getItemCount();
        if (!selectionMode) return total;
        // In sectioned mode the raw paged count is passed through getAdjustedPosition, so the
        // reported count can differ from the number of entries.
        return SectionedGridAdapter.SectionHelper.getAdjustedPosition(this, total);
    }

    @Override
    public final long getItemId(int position) {
        // Header IDs sit at or below -1000000; for example, a header on row 3 gets -1000003.
        if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) return -1000000 - (long) getRowStart(position);
        int resolved = HeaderAdapter.HeaderHelper.resolvePosition(this, position);
        LocalFile file;
        // In sectioned mode, a resolved position that is itself a header has no entry, so its ID
        // falls back to the position.
        if (selectionMode) {
            if (!SectionedGridAdapter.SectionHelper.isHeader(this, resolved)) {
                file = (SizedLocalFile) getEntry(SectionedGridAdapter.SectionHelper.getSectionIndex(this, resolved));
            } else {
                file = null;
            }
        } else {
            file = (SizedLocalFile) getEntry(resolved);
        }
        // Entries without a last-modified value use the negated position; for example, position 7
        // gives -7.
        long resolvedId = file == null || file.getLastModified() == null
                ? -(long) position
                : file.getLastModified();
        // The selected entry's ID is negated, so moving the selection changes the IDs of both the
        // old and the new current rows: 500 becomes -500.
        int sign = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position) == selectedPosition ? -1 : 1;
        return resolvedId * sign;
    }

    @Override
    public final int getItemViewType(int position) {
        // The header type is viewMode plus 1000000, the value onCreateViewHolder checks to build
        // an ad holder; other rows get their type from getGlobalIndex, with 1 for the selected
        // entry and 0 otherwise.
        if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) return viewMode + 1000000;
        return PlaylistController.PlaylistHelper.getGlobalIndex(this, SectionedGridAdapter.SectionHelper.getSectionIndex(this, position) == selectedPosition ? 1 : 0);
    }

    @Override
    public final void onChanged(int positionStart, int itemCount, Object payload) {
        if (!selectionMode) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        } else {
            notifyItemRangeChanged(SectionedGridAdapter.SectionHelper.getPositionOffset(this, positionStart), SectionedGridAdapter.SectionHelper.getRangeSize(this, positionStart, itemCount), payload);
        }
    }

    @Override
    public final void setCurrent(int i) {
        viewMode = i;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder untypedHolder, int position) {
        MetadataViewHolder holder = (MetadataViewHolder) untypedHolder;
        Context context = this.context;
        int resolved;
        Object entry;
        // Headers get no section and bind no entry; when the holder is an ad holder, it loads an
        // ad.
        if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
            holder.selectedPosition = null;
            if (holder instanceof NativeAdViewHolder) {
                NativeAdViewHolder ad = (NativeAdViewHolder) holder;
                if (ad != null) ad.loadAd(context);
            }
            return;
        }
        resolved = HeaderAdapter.HeaderHelper.resolvePosition(this, position);
        // A second resolve step runs when the first one still lands on a header in sectioned mode.
        if (selectionMode && SectionedGridAdapter.SectionHelper.isHeader(this, resolved)) {
            resolved = HeaderAdapter.HeaderHelper.resolvePosition(this, resolved);
        }
        int section = SectionedGridAdapter.SectionHelper.getSectionIndex(this, resolved);
        entry = null;
        if (selectionMode) {
            if (!SectionedGridAdapter.SectionHelper.isHeader(this, resolved)) {
                entry = (SizedLocalFile) getEntry(SectionedGridAdapter.SectionHelper.getSectionIndex(this, resolved));
            }
        } else {
            entry = (SizedLocalFile) getEntry(resolved);
        }
        // Missing entries clear the holder's text instead of binding, and the section is recorded
        // on the holder either way.
        if (entry != null) {
            bindChecked(holder, section);
            holder.bindItem(context, entry, section);
        } else {
            holder.clearText();
        }
        holder.selectedPosition = section;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Matches the header type from getItemViewType; the ad holder is given the raw paged
        // count, not the sectioned count.
        if (viewType == 1000000 + viewMode) {
            NativeAdViewHolder adHolder = NativeAdViewHolder.NativeAdViewHolderFactory.create(viewMode, parent, super.getItemCount());
            adHolder.bindViews(context);
            viewHolder = adHolder;
        } else {
            // Only the last two decimal digits of viewMode pick the row layout, so 203 uses entry
            // 3.
            int layoutResId = ViewModeTables.getTertiaryResId(viewMode % 100);
            DragHandleHolder dragHandleHolder = new DragHandleHolder(ViewHelper.inflateLayout(parent, layoutResId, false), PlaylistController.PlaylistHelper.getItemAt(this, viewType));
            setHolderPosition(dragHandleHolder);
            bindLongClickObservers(dragHandleHolder);
            // Drag handles are wired only in the mode that isModeThree accepts.
            if (ViewModeTables.isModeThree(viewMode)) {
                HeaderAdapter.HeaderHelper.bindDragHandle(this, dragHandleHolder);
            }
            viewHolder = dragHandleHolder;
        }
        return viewHolder;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((MetadataViewHolder) holder).recycle();
    }

    @Override
    public final int getPage() {
        return page;
    }

    @Override
    public final SectionIndexer getLookup() { return lookup; }

    @Override
    public final String getSectionName(int position) {
        return SectionFormatter.SectionFormatHelper.formatHeader(this, position);
    }

    @Override
    public final void setItems(List<ListItem> list) {
        items = list;
    }

    @Override
    public final void swapItems(int from, int to) {
        // The move is applied first, then selectedPosition is corrected from the section indices
        // of both ends.
        HeaderAdapter.HeaderHelper.moveItem(this, from, to);
        int fromSection = SectionedGridAdapter.SectionHelper.getSectionIndex(this, from);
        int toSection = SectionedGridAdapter.SectionHelper.getSectionIndex(this, to);
        // Dropping onto the selected entry shifts it by one toward the vacated slot: with selected
        // 2, moving 5 to 2 makes it 3, and moving 0 to 2 makes it 1.
        if (toSection == selectedPosition) {
            int delta = fromSection > toSection ? 1 : -1;
            selectedPosition += delta;
        } else if (fromSection == selectedPosition) {
            selectedPosition = toSection;
        }
        notifyItemMoved(from, to);
    }

    @Override
    public final int getRowStart(int position) {
        return getLayout().getRowIndex(position);
    }

    @Override
    public final LatestValueSubject<RecyclerView.ViewHolder> getPendingCallbacks() {
        return pendingCallbacks;
    }

    @Override
    public final void clearSelection() {
        SelectableAdapter.SelectionHelper.refreshCurrent(this);
    }
}
