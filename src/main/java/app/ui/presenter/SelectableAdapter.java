/*
 * Adapter for a paged list of IdProvider items that runs flat or sectioned, with the sectioned
 * flag kept in selectionMode. In sectioned mode, adapter positions include header rows.
 * SectionedGridAdapter.SectionHelper maps between adapter positions and data indices, both when
 * reading items and when turning data range events into notify calls. Headers get the view type
 * viewMode plus 1000000, which onCreateViewHolder checks to build a NativeAdViewHolder. Selection
 * is kept as data indices in selectedItems.
 */
package app.ui.presenter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.grid2.NativeAdViewHolder;
import app.grid2.SectionedGridAdapter;
import app.grid2.SpanLayout;
import app.player3.PlaylistController;
import app.ui.base.ListSelectableAdapter;
import app.widgets.ListItem;

import kotlin.collections.MapsKt;

import provider.IdProvider;

import sections.SectionFormatter;
import sections.SectionIndexer;

import java.util.List;
import java.util.Set;

public abstract class SelectableAdapter<T extends IdProvider, U extends MetadataViewHolder<? super T>> extends ListSelectableAdapter implements SectionFormatter, PlaylistController, SectionedGridAdapter {
    /**
     * Null until setSpanLayout is called; getRowStart reads it, so header IDs need it set first.
     */
    public SpanLayout selectionTracker;
    public boolean selectionMode;
    public int viewMode;
    public List<ListItem> items;
    /**
     * Value stored by setPage and returned by getPage; it starts at 1.
     */
    public int sortMode;
    public SectionIndexer filterState;

    public SelectableAdapter(int viewMode, Context context, List list, boolean selectable) {
        // The diff callback matches rows by id, which agrees with the item IDs that getItemId
        // returns for data rows.
        super(context, new ItemDiffCallback<>(), selectable);
        this.viewMode = viewMode;
        this.items = list;
        this.sortMode = 1;
        this.filterState = new SectionIndexer(MapsKt.emptyMap());
    }

    @Override
    public final boolean isSectioned() {
        return this.selectionMode;
    }

    @Override
    public final void onProgress(int i) {
        // In flat mode the superclass handles the event. In sectioned mode selectedItems holds
        // data indices, and only adapter row i is redrawn.
        if (!this.selectionMode) {
            super.onProgress(i);
            return;
        }
        // Toggle the selection of the data item behind this adapter position
        int sectionIndex = SectionedGridAdapter.SectionHelper.getSectionIndex(this, i);
        Set set = this.selectedItems;
        boolean contains = set.contains(sectionIndex);
        Integer index = sectionIndex;
        if (contains) {
            set.remove(index);
        } else {
            set.add(index);
        }
        notifyItemRangeChanged(i, 1);
    }

    @Override
    public final void onMoved(int from, int to) {
        if (!this.selectionMode) {
            notifyItemMoved(from, to);
            return;
        }
        // Sectioned mode moves the adapter rows that the two data positions map to.
        notifyItemMoved(SectionedGridAdapter.SectionHelper.getPositionOffset(this, from), SectionedGridAdapter.SectionHelper.getPositionOffset(this, to));
    }

    public abstract U createItemViewHolder(int viewMode, ListItem listItem, ViewGroup viewGroup);

    @Override
    public final int getSize() {
        return this.viewMode;
    }

    public final T getItemAt(int i) {
        // A header row in sectioned mode yields null; other positions read the item at the mapped
        // data index, or at i directly in flat mode.
        if (this.selectionMode) {
            if (SectionedGridAdapter.SectionHelper.isHeader(this, i)) {
                return null;
            }
            i = SectionedGridAdapter.SectionHelper.getSectionIndex(this, i);
        }
        return (T) getItem(i);
    }

    @Override
    public final void setSectioned(boolean sectioned) {
        this.selectionMode = sectioned;
    }

    public int getItemType(int i) {
        return 0;
    }

    @Override
    public final void setSpanLayout(SpanLayout spanLayout) {
        this.selectionTracker = spanLayout;
    }

    @Override
    public final void onInserted(int position, int count) {
        if (!this.selectionMode) {
            notifyItemRangeInserted(position, count);
            return;
        }
        // In sectioned mode the start is mapped to an adapter position, and the count is
        // recomputed through getRangeSize for that layout.
        notifyItemRangeInserted(SectionedGridAdapter.SectionHelper.getPositionOffset(this, position), SectionedGridAdapter.SectionHelper.getRangeSize(this, position, count));
    }

    @Override
    public final void setPage(int page) {
        this.sortMode = page;
    }

    @Override
    public final int getColumnCount(int i) {
        // Uses the same data-to-adapter mapping that the notify methods apply to data positions.
        return SectionedGridAdapter.SectionHelper.getPositionOffset(this, i);
    }

    @Override
    public final int getPositionOf(String character) {
        if (!this.selectionMode) {
            return getFilterState().positionOf(character);
        }
        // The data index that filterState gives for the character is mapped to an adapter position
        // so the list scrolls past headers correctly.
        return SectionedGridAdapter.SectionHelper.getPositionOffset(this, this.filterState.positionOf(character));
    }

    @Override
    public final List<ListItem> getItems() {
        return this.items;
    }

    @Override
    public final void onRemoved(int position, int count) {
        if (!this.selectionMode) {
            notifyItemRangeRemoved(position, count);
            return;
        }
        notifyItemRangeRemoved(SectionedGridAdapter.SectionHelper.getPositionOffset(this, position), SectionedGridAdapter.SectionHelper.getRangeSize(this, position, count));
    }

    @Override
    public final SpanLayout getLayout() {
        return this.selectionTracker;
    }

    @Override
    public final int getItemCount() {
        int size = getCurrentList().size();
        if (!this.selectionMode) {
            return size;
        }
        // The data size is passed through getAdjustedPosition to give the adapter's row count.
        return SectionedGridAdapter.SectionHelper.getAdjustedPosition(this, size);
    }

    @Override
    public final long getItemId(int i) {
        // Headers take IDs from -1000000 downward by row start; for example, row start 3 gives
        // -1000003. A null item at position i gets -i, so position 7 gives -7.
        if (SectionedGridAdapter.SectionHelper.isHeader(this, i)) {
            return -1000000L - getRowStart(i);
        }
        T itemAt = getItemAt(i);
        if (itemAt != null) {
            return itemAt.getId();
        }
        return -(long) i;
    }

    @Override
    public final int getItemViewType(int i) {
        // Header rows use a view type offset by 1000000 from the view mode
        if (SectionedGridAdapter.SectionHelper.isHeader(this, i)) {
            return this.viewMode + 1000000;
        }
        // Data rows take getItemType of their data index, 0 unless overridden, passed through
        // PlaylistHelper.getGlobalIndex.
        return PlaylistController.PlaylistHelper.getGlobalIndex(this, getItemType(SectionedGridAdapter.SectionHelper.getSectionIndex(this, i)));
    }

    @Override
    public final void onChanged(int position, int count, Object payload) {
        if (!this.selectionMode) {
            notifyItemRangeChanged(position, count, payload);
            return;
        }
        // The payload is passed through unchanged; only the position and count are translated.
        notifyItemRangeChanged(SectionedGridAdapter.SectionHelper.getPositionOffset(this, position), SectionedGridAdapter.SectionHelper.getRangeSize(this, position, count), payload);
    }

    @Override
    public final void setCurrent(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MetadataViewHolder metadataViewHolder = (MetadataViewHolder) holder;
        // Headers clear selectedPosition and bind an ad only when the holder is a
        // NativeAdViewHolder. A data row with an item gets its checked state from the data index
        // before binding, and a null item binds as the parent directory entry.
        boolean header = SectionedGridAdapter.SectionHelper.isHeader(this, i);
        Context context = this.context;
        if (header) {
            metadataViewHolder.selectedPosition = null;
            if (metadataViewHolder instanceof NativeAdViewHolder) {
                ((NativeAdViewHolder) metadataViewHolder).bindAd(context);
            }
            return;
        }
        int sectionIndex = SectionedGridAdapter.SectionHelper.getSectionIndex(this, i);
        T itemAt = getItemAt(i);
        if (itemAt != null) {
            bindChecked(metadataViewHolder, sectionIndex);
            metadataViewHolder.bind(context, itemAt);
        } else {
            metadataViewHolder.bindParentDirectory();
        }
        metadataViewHolder.selectedPosition = sectionIndex;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int viewMode = this.viewMode;
        // Any type other than viewMode plus 1000000 gets an item holder with click and long-click
        // observers attached; the header type gets a NativeAdViewHolder created with the current
        // list size.
        if (i != 1000000 + viewMode) {
            U itemViewHolder = createItemViewHolder(viewMode, PlaylistController.PlaylistHelper.getItemAt(this, i), viewGroup);
            bindClickObservers(itemViewHolder);
            bindLongClickObservers(itemViewHolder);
            return itemViewHolder;
        }
        int size = getCurrentList().size();
        NativeAdViewHolder nativeAdViewHolder = NativeAdViewHolder.NativeAdViewHolderFactory.create(viewMode, viewGroup, size);
        nativeAdViewHolder.bindViews(this.context);
        return nativeAdViewHolder;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((MetadataViewHolder) holder).onRecycled();
    }

    @Override
    public final int getPage() {
        return this.sortMode;
    }

    @Override
    public final SectionIndexer getFilterState() {
        return this.filterState;
    }

    @Override
    public final String getSectionName(int i) {
        // In sectioned mode position i is mapped to a data index before the name is looked up.
        if (!this.selectionMode) {
            return SectionFormatter.Defaults.sectionNameAt(this, i);
        }
        return SectionFormatter.Defaults.sectionNameAt(this, SectionedGridAdapter.SectionHelper.getSectionIndex(this, i));
    }

    @Override
    public final void setItems(List<ListItem> list) {
        this.items = list;
    }

    @Override
    public final int getRowStart(int i) {
        // Throws if no SpanLayout has been set, since getLayout returns that field directly.
        return getLayout().getRowIndex(i);
    }
}
