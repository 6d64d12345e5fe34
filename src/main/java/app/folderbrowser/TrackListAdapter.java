/*
 * Adapter for the folder track list: an AsyncListDiffer holds the current LocalFile list, computes
 * diffs on a two-thread pool shared by every instance and sends its results to this adapter's
 * onInserted, onChanged and onMoved. When the list is sectioned, SectionHelper maps between
 * adapter positions and list indexes. Header positions become native ad rows, and every other
 * position resolves to a list index, so counts, ids, view types and change notifications all go
 * through that mapping. Selection state (selectionPosition and selectedItems) is kept in list
 * indexes rather than adapter positions. The SpanLayout starts from GridConstants.defaultLayout's
 * ad frequency and start-row offset.
 */
package app.folderbrowser;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import app.files.FileEntry;
import app.files.FileTrackEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;
import app.grid2.AdRecyclerInfo;
import app.grid2.GridConstants;
import app.grid2.NativeAdViewHolder;
import app.grid2.SectionedGridAdapter;
import app.grid2.SpanLayout;
import app.helpers.ViewHelper;
import app.player3.PlaylistController;
import app.preferences.ViewModeTables;
import app.selection.SelectableAdapter;
import app.ui.base.RecyclerSelectableAdapter;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TrackListAdapter extends RecyclerSelectableAdapter implements SelectableAdapter, SectionedGridAdapter {
    public final AsyncListDiffer<LocalFile> asyncDiffer;
    /**
     * When false, getItemCount, getItemAt and the change callbacks use positions as list indexes
     * without going through SectionHelper.
     */
    public boolean isSectioned;
    public List<ListItem> items;
    /**
     * Reported as the page through getPage and setPage; it starts at 1.
     */
    public int layout;
    public SpanLayout selectionHelper;
    /**
     * List index of the highlighted row; the starting value of -1 matches no index.
     */
    public int selectionPosition;
    /**
     * View mode number: it picks the row layout through ViewModeTables, and adding 1000000 to it
     * gives the header view type; getSize and setCurrent read and write it.
     */
    public int type;

    @Override
    public final int getSize() {
        return this.type;
    }

    @Override
    public final void setCurrent(int i) {
        this.type = i;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MetadataViewHolder metadataViewHolder = (MetadataViewHolder) viewHolder;
        // Rows store their list index as selectedPosition and get their check state for that
        // index, and a null entry in the list leaves the row with cleared text. Headers store
        // null, and only ad holders among them are bound to the context.
        if (!SectionHelper.isHeader(this, i)) {
            int sectionIndex = SectionHelper.getSectionIndex(this, i);
            LocalFile itemAt = getItemAt(i);
            if (itemAt != null) {
                bindChecked(metadataViewHolder, sectionIndex);
                metadataViewHolder.bind(this.context, itemAt);
            } else {
                metadataViewHolder.clearText();
            }
            metadataViewHolder.selectedPosition = Integer.valueOf(sectionIndex);
        } else {
            metadataViewHolder.selectedPosition = null;
            if (metadataViewHolder instanceof NativeAdViewHolder) {
                ((NativeAdViewHolder) metadataViewHolder).bindAd(this.context);
            }
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ((MetadataViewHolder) viewHolder).recycle();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every type except the header type gets a track row with click and long-click observers;
        // the ad holder is made from the view mode and the current list size.
        if (i != this.type + 1000000) {
            ListItem item = PlaylistController.PlaylistHelper.getItemAt(this, i);
            TrackViewHolder trackViewHolder = new TrackViewHolder(ViewHelper.inflateLayout(viewGroup, ViewModeTables.getTertiaryResId(this.type), false), item, true);
            bindClickObservers(trackViewHolder);
            bindLongClickObservers(trackViewHolder);
            return trackViewHolder;
        }
        NativeAdViewHolder adViewHolder = NativeAdViewHolder.NativeAdViewHolderFactory.create(this.type, viewGroup, this.asyncDiffer.getCurrentList().size());
        adViewHolder.bindViews(this.context);
        return adViewHolder;
    }

    /** The diff pool shared by every track list adapter, made on first use under DIFF_LOCK. */
    private static final Object DIFF_LOCK = new Object();
    private static ExecutorService diffExecutor;

    public TrackListAdapter(Context context, List<ListItem> list, int i) {
        super(context, true);
        this.items = list;
        this.type = i;
        Object mainThreadExecutor = ContextCompat.getMainExecutor(context);
        TrackDiffCallback trackDiffCallback = new TrackDiffCallback();
        ExecutorService executorService;
        // The pool is created only once, on first use under DIFF_LOCK, so adapters built on
        // different threads share one pool instead of each making their own.
        synchronized (DIFF_LOCK) {
            if (diffExecutor == null) {
                diffExecutor = Executors.newFixedThreadPool(2);
            }
            executorService = diffExecutor;
        }
        // The adapter itself serves as the differ's update callback, so diff results come back
        // through onInserted, onChanged and onMoved below.
        this.asyncDiffer = new AsyncListDiffer<>(this, new AsyncDifferConfig.Builder<>(trackDiffCallback).setBackgroundThreadExecutor(executorService).build());
        this.selectionPosition = -1;
        this.layout = 1;
        AdRecyclerInfo adRecyclerInfo = GridConstants.defaultLayout;
        // The last argument 1 goes to SpanLayout next to the default frequency and start-row
        // offset.
        this.selectionHelper = new SpanLayout(adRecyclerInfo.getFrequency(), adRecyclerInfo.getStartOffsetRows(), 1);
    }

    @Override
    public final int getSelectedPosition() {
        return this.selectionPosition;
    }

    @Override
    public final void setSelectedPosition(int i) {
        this.selectionPosition = i;
    }

    @Override
    public final int getPage() {
        return this.layout;
    }

    @Override
    public final void setPage(int i) {
        this.layout = i;
    }

    @Override
    public final void select(int i) {
        // SelectionHelper.moveSelection decides how selectionPosition changes for i.
        SelectionHelper.moveSelection(this, i);
    }

    @Override
    public final SpanLayout getLayout() {
        return this.selectionHelper;
    }

    @Override
    public final void setSpanLayout(SpanLayout spanLayout) {
        this.selectionHelper = spanLayout;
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
    public final boolean isSectioned() {
        return this.isSectioned;
    }

    @Override
    public final int getRowStart(int i) {
        // Header ids are built from this row index, so each header keeps its own negative id.
        return getLayout().getRowIndex(i);
    }

    @Override
    public final void onProgress(int i) {
        if (!isSectioned()) {
            super.onProgress(i);
            return;
        }
        // The tapped position is turned into its list index before toggling, because selectedItems
        // holds list indexes, the same ones onBindViewHolder passes to bindChecked; only position
        // i itself is redrawn.
        int sectionIndex = SectionHelper.getSectionIndex(this, i);
        if (this.selectedItems.contains(Integer.valueOf(sectionIndex))) {
            this.selectedItems.remove(Integer.valueOf(sectionIndex));
        } else {
            this.selectedItems.add(Integer.valueOf(sectionIndex));
        }
        notifyItemRangeChanged(i, 1);
    }

    @Override
    public final void clearSelection() {
        SelectionHelper.refreshCurrent(this);
    }

    @Override
    public final int getItemViewType(int i) {
        // Rows get a code that PlaylistHelper.getGlobalIndex turns into a view type.
        // SourceFileEntry and FileTrackEntry rows give 2 at selectionPosition and 1 elsewhere, any
        // other FileEntry gives 0, and any other LocalFile, such as PlaceholderItem, gives 3. The
        // two subclasses are checked before FileEntry because both extend it.
        if (SectionHelper.isHeader(this, i)) {
            return this.type + 1000000;
        }
        int sectionIndex = SectionHelper.getSectionIndex(this, i);
        LocalFile localFile = this.asyncDiffer.getCurrentList().get(sectionIndex);
        int i2 = 0;
        if (localFile instanceof SourceFileEntry) {
            if (sectionIndex != this.selectionPosition) {
                i2 = 1;
            } else {
                i2 = 2;
            }
        } else if (localFile instanceof FileTrackEntry) {
            if (sectionIndex != this.selectionPosition) {
                i2 = 1;
            } else {
                i2 = 2;
            }
        } else if (!(localFile instanceof FileEntry)) {
            i2 = 3;
        }
        return PlaylistController.PlaylistHelper.getGlobalIndex(this, i2);
    }

    @Override
    public final void setSectioned(boolean z) {
        this.isSectioned = z;
    }

    @Override
    public final long getItemId(int i) {
        if (SectionHelper.isHeader(this, i)) {
            // A header whose row start is 2 gets the id -1000002, so header ids stay at or below
            // -1000000, below the ids of rows.
            return -1000000L - getRowStart(i);
        }
        LocalFile itemAt = getItemAt(i);
        if (itemAt != null) {
            return itemAt.hashCode();
        }
        // A null entry's id is its negated position.
        return -(long) i;
    }

    @Override
    public final int getItemCount() {
        int size = this.asyncDiffer.getCurrentList().size();
        if (!isSectioned()) {
            return size;
        }
        // SectionHelper.getAdjustedPosition turns the list size into the adapter count that
        // includes the header positions.
        return SectionHelper.getAdjustedPosition(this, size);
    }

    // The differ's changes, moved past the header rows while the list is sectioned.
    @Override
    public final void onInserted(int position, int count) {
        if (!isSectioned) {
            notifyItemRangeInserted(position, count);
        } else {
            // In sectioned mode the start is shifted to its adapter position and the count is
            // resized by SectionHelper to cover that range; onChanged and onMoved map their
            // positions the same way.
            notifyItemRangeInserted(SectionHelper.getPositionOffset(this, position), SectionHelper.getRangeSize(this, position, count));
        }
    }

    @Override
    public final void onChanged(int position, int count, Object payload) {
        if (!isSectioned) {
            notifyItemRangeChanged(position, count, payload);
        } else {
            notifyItemRangeChanged(SectionHelper.getPositionOffset(this, position), SectionHelper.getRangeSize(this, position, count), payload);
        }
    }

    @Override
    public final void onMoved(int from, int to) {
        if (!isSectioned) {
            notifyItemMoved(from, to);
        } else {
            notifyItemMoved(SectionHelper.getPositionOffset(this, from), SectionHelper.getPositionOffset(this, to));
        }
    }

    public final LocalFile getItemAt(int i) {
        if (!isSectioned()) {
            return this.asyncDiffer.getCurrentList().get(i);
        }
        // Header positions have no file behind them, so null is returned, and callers treat null
        // as no file to show.
        if (SectionHelper.isHeader(this, i)) {
            return null;
        }
        return this.asyncDiffer.getCurrentList().get(SectionHelper.getSectionIndex(this, i));
    }

    @Override
    public final int getColumnCount(int i) {
        // Returns the same position mapping from SectionHelper that the change notifications use.
        return SectionHelper.getPositionOffset(this, i);
    }
}
