/*
 * Shows smart playlists in a RecyclerView grid that can interleave header rows, which may show
 * native ads, with the data rows. The data lives in an AsyncListDiffer, while the raw ListItem
 * list, span setting, page value and SpanLayout are plain fields set from outside. In sectioned
 * mode, the item count, ids, view types, binding and change notices all map between adapter
 * positions and list indexes through SectionedGridAdapter.SectionHelper, which needs the
 * SpanLayout. When not sectioned, adapter positions and list indexes are equal. Header rows get
 * view type spanCount + 1000000 and a NativeAdViewHolder, and data rows get an ItemViewHolder
 * whose layout comes from the span setting.
 */
package app.galnetix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.player3.PlaylistController;
import app.ui.base.RecyclerSelectableAdapter;
import app.grid2.NativeAdViewHolder;
import app.grid2.SectionedGridAdapter;
import app.grid2.SpanLayout;
import app.helpers.ViewHelper;
import app.palette.model.ThemeManager;
import app.preferences.ViewModeTables;
import app.ui.presenter.MetadataViewHolder;
import app.smartplaylist.SmartPlaylist;
import app.widgets.ListItem;

public final class SmartListAdapter extends RecyclerSelectableAdapter implements PlaylistController, SectionedGridAdapter {
    /**
     * Holds the current SmartPlaylist list; every data lookup goes through getCurrentList, and
     * ItemDiffCallback decides which items match.
     */
    public final AsyncListDiffer<SmartPlaylist> differ;
    public List<ListItem> items;
    public SpanLayout layout;
    /**
     * When true, header rows sit between data rows and positions are mapped through SectionHelper;
     * when false, adapter positions equal list indexes.
     */
    public boolean isSectionedMode;
    /**
     * Set by the constructor and setCurrent; returned by getSize, used to pick the data row
     * layout, and used to build the header view type and the header holder.
     */
    public int spanCount;
    public int viewMode;

    public SmartListAdapter(Context context, List items, int current) {
        super(context, true);
        this.spanCount = current;
        this.items = items;
        this.differ = new AsyncListDiffer<>(this, new ItemDiffCallback());
        this.viewMode = 1;
    }

    @Override
    public final boolean isSectioned() {
        return this.isSectionedMode;
    }

    @Override
    public final int getSize() {
        return this.spanCount;
    }

    @Override
    public final void setSectioned(boolean sectionedMode) {
        this.isSectionedMode = sectionedMode;
    }

    @Override
    public final void setSpanLayout(SpanLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void setPage(int screen) {
        this.viewMode = screen;
    }

    @Override
    public final List<ListItem> getItems() {
        return this.items;
    }

    @Override
    public final int getPage() {
        return this.viewMode;
    }

    @Override
    public final void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public final SpanLayout getLayout() {
        SpanLayout layout = this.layout;
        // Calling getClass() on null throws NullPointerException, so setSpanLayout must run before
        // any sectioned lookup.
        layout.getClass();
        return layout;
    }

    @Override
    public final int getRowStart(int position) {
        return this.getLayout().getRowIndex(position);
    }

    @Override
    public final int getItemCount() {
        int size = this.differ.getCurrentList().size();
        if (!this.isSectioned()) {
            return size;
        } else {
            // Example with 3 columns and span 1 (headerCount 0, rowStride 2): 4 playlists give 4 +
            // getRowIndex(3) = 4 + 2 = 6 rows, with headers at positions 0 and 3.
            return SectionedGridAdapter.SectionHelper.getAdjustedPosition(this, size);
        }
    }

    @Override
    public final long getItemId(int position) {
        if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
            // Header ids lie below -1000000
            return -1_000_000L - (long) this.getRowStart(position);
        } else {
            int index = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
            SmartPlaylist listItem = this.differ.getCurrentList().get(index);
            return listItem.hashCode();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
            return this.spanCount + 1_000_000;
        } else {
            // The argument is 0, not the position, so every data row gets the same view type,
            // which onCreateViewHolder then passes to getItemAt.
            int itemViewType = PlaylistController.PlaylistHelper.getGlobalIndex(this, 0);
            return itemViewType;
        }
    }

    @Override
    public final void setCurrent(int current) {
        spanCount = current;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MetadataViewHolder holder = (MetadataViewHolder) viewHolder;
        if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
            // Headers have no list index, so their selectedPosition is cleared to null.
            holder.selectedPosition = null;
            NativeAdViewHolder nativeAdViewHolder = (holder instanceof NativeAdViewHolder) ? (NativeAdViewHolder) holder : null;
            if (nativeAdViewHolder != null) {
                nativeAdViewHolder.loadAd(this.context);
            }

        } else {
            // Example with 3 columns and span 1: adapter position 4 has row index 2, so it binds
            // list index 4 - 2 = 2.
            int index = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
            // bindChecked receives the list index, not the adapter position, and selectedPosition
            // below stores the same index.
            this.bindChecked(holder, index);
            holder.bindItem(this.context, this.differ.getCurrentList(), index);
            holder.selectedPosition = index;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows use the view type spanCount + 1000000
        if (viewType != 1_000_000 + spanCount) {
            int defaultColumn = ItemViewHolder.DEFAULT_COLUMN;
            // For data rows, viewType is the value returned by getItemViewType, reused here as the
            // index passed to getItemAt.
            ListItem listItem = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
            int fieldLayoutId = ViewModeTables.getTertiaryResId(spanCount);
            View view = ViewHelper.inflateLayout(parent, fieldLayoutId, false);
            ItemViewHolder holder = new ItemViewHolder(view, listItem, true);
            holder.setSettings(ThemeManager.ThemeManagerFactory.getInstance(view.getContext()).colorTheme);
            holder.getMetadataView().populateViews(listItem);
            bindClickObservers(holder);
            bindLongClickObservers(holder);
            return holder;
        } else {
            int size = differ.getCurrentList().size();
            // The header holder is built from the current span setting and the current list size.
            NativeAdViewHolder holder = NativeAdViewHolder.NativeAdViewHolderFactory.create(spanCount, parent, size);
            holder.bindViews(context);
            return holder;
        }
    }

    /**
     * Every holder is recycled, and the cast assumes all holders created here are
     * MetadataViewHolders.
     */
    // Diff updates: in sectioned mode the data positions are shifted past the section headers.
    @Override
    public final void onInserted(int position, int count) {
        if (!this.isSectioned()) {
            notifyItemRangeInserted(position, count);
            return;
        }
        // The start is moved past the headers before it, and the count grows by the headers inside
        // the range. Example with 3 columns and span 1: inserting 3 items at index 1 notifies 4
        // rows starting at position 2.
        notifyItemRangeInserted(SectionedGridAdapter.SectionHelper.getPositionOffset(this, position), SectionedGridAdapter.SectionHelper.getRangeSize(this, position, count));
    }

    @Override
    public final void onMoved(int from, int to) {
        if (!this.isSectioned()) {
            notifyItemMoved(from, to);
            return;
        }
        // Both ends are mapped separately, so each lands on its own header-shifted position.
        notifyItemMoved(SectionedGridAdapter.SectionHelper.getPositionOffset(this, from), SectionedGridAdapter.SectionHelper.getPositionOffset(this, to));
    }

    @Override
    public final void onChanged(int position, int count, Object payload) {
        if (!this.isSectioned()) {
            notifyItemRangeChanged(position, count, payload);
            return;
        }
        notifyItemRangeChanged(SectionedGridAdapter.SectionHelper.getPositionOffset(this, position), SectionedGridAdapter.SectionHelper.getRangeSize(this, position, count), payload);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ((MetadataViewHolder) viewHolder).recycle();
    }

    /** The adapter position of list row position (past the header rows while sectioned). */
    @Override
    public final int getColumnCount(int position) {
        return SectionHelper.getPositionOffset(this, position);
    }
}
