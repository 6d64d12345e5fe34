package app.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import app.grid2.NativeAdViewHolder;
import app.grid2.NativeAdViewHolder.NativeAdViewHolderFactory;
import app.grid2.SectionedGridAdapter;
import app.grid2.SectionedGridAdapter.SectionHelper;
import app.grid2.SpanLayout;
import app.player3.PlaylistController;
import app.ui.base.RecyclerSelectableAdapter;
import app.ui.presenter.ItemDiffCallback;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import sections.SectionFormatter;
import sections.SectionIndexer;

import provider.IdProvider;

import kotlin.collections.MapsKt;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the differ's list, optionally with header rows mixed in. In sectioned mode, adapter
 * positions and list indices differ and are converted through SectionHelper.
 */
public abstract class SelectableSectionAdapter<T extends IdProvider, U extends MetadataViewHolder<? super T>> extends RecyclerSelectableAdapter implements
        SectionFormatter, PlaylistController, SectionedGridAdapter {

    public SpanLayout selectionListener;

    public boolean sectioned;

    public int viewType;

    public List<ListItem> sections;

    public final AsyncListDiffer<T> differ;

    public int spanCount;

    public SectionIndexer sectionIndexer;

    public abstract U createViewHolder(int viewType, ListItem item, ViewGroup parent);

    public SelectableSectionAdapter(int size, Context context, List<ListItem> items, boolean swipeEnabled) {
        super(context, swipeEnabled);
        // The size argument is stored here and returned by getSize. setCurrent later overwrites
        // it.
        this.viewType = size;
        this.sections = items;
        ItemDiffCallback diffCallback = new ItemDiffCallback<>();
        // The builder gives every instance the shared two-thread diffing pool.
        AsyncDifferConfig<T> differConfig = new AsyncDifferConfig.Builder<T>(diffCallback).build();
        this.differ = new AsyncListDiffer<>(this, differConfig);
        // Starts at 1. getPage returns it and setPage replaces it.
        this.spanCount = 1;
        this.sectionIndexer = new SectionIndexer(MapsKt.emptyMap());
    }

    @Override
    public final boolean isSectioned() {
        return this.sectioned;
    }

    @Override
    public final void setSectioned(boolean sectioned) {
        this.sectioned = sectioned;
    }

    @Override
    public int getSize() {
        return this.viewType;
    }

    public int getItemType(int position) {
        return 0;
    }

    @Override
    public final SpanLayout getLayout() {
        SpanLayout value = this.selectionListener;
        Objects.requireNonNull(value);
        return value;
    }

    @Override
    public final int getItemCount() {
        // In sectioned mode the count includes header rows.
        int size = this.differ.getCurrentList().size();
        if (!isSectioned()) {
            return size;
        } else {
            return SectionHelper.getAdjustedPosition(this, size);
        }
    }

    @Override
    public final long getItemId(int position) {
        if (SectionHelper.isHeader(this, position)) {
            // Header ids are -1000000 minus the header's row, so a header at row 3 gets -1000003.
            // This keeps them below the -position ids of rows under 1000000.
            return -1000000L - getRowStart(position);
        } else {
            T itemAt = this.getItemAt(position);
            if (itemAt != null) {
                return itemAt.getId();
            } else {
                // A row without an item gets -position, so ids stay unique per position while
                // stable ids are on.
                return -(long) position;
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (SectionHelper.isHeader(this, position)) {
            // onCreateViewHolder uses this same value to recognise headers, so with size 2 the
            // header type is 1000002.
            return getSize() + 1000000;
        }
        return PlaylistController.PlaylistHelper.getGlobalIndex(this, getItemType(SectionHelper.getSectionIndex(this, position)));
    }

    @Override
    public final int getPage() {
        return this.spanCount;
    }

    @Override
    public List<ListItem> getItems() {
        return this.sections;
    }

    @Override
    public void setItems(List<ListItem> items) {
        this.sections = items;
    }

    @Override
    public final int getColumnCount(int i) {
        return SectionHelper.getPositionOffset(this, i);
    }

    @Override
    public final void onMoved(int start, int end) {
        if (!isSectioned()) {
            notifyItemMoved(start, end);
        } else {
            notifyItemMoved(SectionHelper.getPositionOffset(this, start), SectionHelper.getPositionOffset(this, end));
        }
    }

    @Override
    public void setCurrent(int i) {
        this.viewType = i;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every holder, header holders included, must be a MetadataViewHolder, or this cast
        // throws.
        MetadataViewHolder<?> metadataViewHolder = (MetadataViewHolder<?>) holder;
        metadataViewHolder.recycle();
    }

    @Override
    public final void setSpanLayout(SpanLayout layout) {
        this.selectionListener = layout;
    }

    @Override
    public final int getRowStart(int index) {
        // Requires setLayout to have been called first, because getLayout throws on a null layout.
        return getLayout().getRowIndex(index);
    }

    @Override
    public final SectionIndexer getFilterState() {
        return sectionIndexer;
    }

    public final T getItemAt(int index) {
        T t;
        if (!isSectioned()) {
            // Unsectioned positions index the list directly. Header positions have no item and
            // return null.
            return this.differ.getCurrentList().get(index);
        } else if (SectionHelper.isHeader(this, index)) {
            return null;
        } else {
            t = this.differ.getCurrentList().get(SectionHelper.getSectionIndex(this, index));
        }
        return t;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != this.getSize() + 1000000) {
            // The holder receives getSize, not viewType. The view type is mapped back to its
            // ListItem.
            U viewHolder = createViewHolder(this.getSize(), PlaylistController.PlaylistHelper.getItemAt(this, viewType), parent);
            // Click and long-click observers are bound only to item holders, never to headers.
            this.bindClickObservers(viewHolder);
            this.bindLongClickObservers(viewHolder);
            return viewHolder;
        } else {
            NativeAdViewHolder headerHolder = NativeAdViewHolder.NativeAdViewHolderFactory.create(this.getSize(), parent, this.differ.getCurrentList().size());
            headerHolder.bindViews(this.context);
            return headerHolder;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast runs before the header check, so header holders must be MetadataViewHolders
        // too.
        MetadataViewHolder viewHolder = (MetadataViewHolder) holder;
        boolean isHeader = SectionHelper.isHeader(this, position);
        Context context = this.context;
        if (isHeader) {
            // Headers clear selectedPosition so that a reused holder keeps no item index.
            viewHolder.selectedPosition = null;
            NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) (!(holder instanceof NativeAdViewHolder) ? null : holder);
            if (nativeAdViewHolder != null) {
                nativeAdViewHolder.bindAd(context);
            }
        } else {
            int section = SectionHelper.getSectionIndex(this, position);
            T item = this.getItemAt(position);
            if (item != null) {
                // The checked state is looked up by list index, not by adapter position.
                bindChecked(viewHolder, section);
                viewHolder.bind(context, item);
            } else {
                // A non-header row without an item is bound as the parent-directory entry.
                viewHolder.bindParentDirectory();
            }
            viewHolder.selectedPosition = section;
        }
    }

    @Override
    public final String getSectionName(int position) {
        if (!isSectioned()) {
            return SectionFormatter.Defaults.sectionNameAt(this, position);
        }
        int section = SectionHelper.getSectionIndex(this, position);
        // In sectioned mode the title is formatted from the list index.
        return SectionFormatter.Defaults.sectionNameAt(this, section);
    }

    @Override
    public final void setPage(int page) {
        this.spanCount = page;
    }

    @Override
    public final void onChanged(int start, int count, Object payload) {
        if (!isSectioned()) {
            this.notifyItemRangeChanged(start, count, payload);
        } else {
            // The start is moved to its adapter position, and the count is widened by getRangeSize
            // to cover headers inside the range.
            this.notifyItemRangeChanged(SectionHelper.getPositionOffset(this, start), SectionHelper.getRangeSize(this, start, count), payload);
        }
    }

    @Override
    public final int getPositionOf(String query) {
        if (!isSectioned()) {
            return getFilterState().indexOf(query);
        } else {
            // The indexer returns a list index, which is mapped to its adapter position.
            return SectionHelper.getPositionOffset(this, sectionIndexer.indexOf(query));
        }
    }

    @Override
    public final void onInserted(int start, int count) {
        if (!isSectioned()) {
            this.notifyItemRangeInserted(start, count);
        } else {
            this.notifyItemRangeInserted(SectionHelper.getPositionOffset(this, start), SectionHelper.getRangeSize(this, start, count));
        }
    }

    @Override
    public final void onRemoved(int start, int count) {
        if (!isSectioned()) {
            super.onRemoved(start, count);
        } else {
            super.onRemoved(SectionHelper.getPositionOffset(this, start), SectionHelper.getRangeSize(this, start, count));
        }
    }

    @Override
    public final void onProgress(int i) {
        if (!isSectioned()) {
            super.onProgress(i);
            return;
        }
        // Selection is keyed by list index, while the refresh targets adapter position i.
        int section = SectionHelper.getSectionIndex(this, i);
        if (selectedItems.contains(section)) {
            selectedItems.remove(section);
        } else {
            selectedItems.add(section);
        }
        this.notifyItemRangeChanged(i, 1);
    }
}
