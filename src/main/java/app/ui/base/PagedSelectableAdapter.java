package app.ui.base;

import android.content.Context;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.views.PositionCheckable;

/**
 * The selectable list adapter for rows that come as a paged list: the rows are read from a paged
 * differ, which reports its changes through this adapter's ListUpdateCallback methods (a subclass
 * turns them into notifications, e.g. shifted for section headers); a plain list's rows are read
 * from the parent's differ. Selection and the click streams are those of ListSelectableAdapter.
 */
public abstract class PagedSelectableAdapter<D, T extends RecyclerView.ViewHolder> extends ListSelectableAdapter<D, T> implements ListUpdateCallback {

    /** The paged rows on screen. */
    public final PagedDiffer<D> differ;

    public PagedSelectableAdapter(Context context, DiffUtil.ItemCallback<D> itemCallback, boolean multiSelect) {
        super(context, itemCallback, multiSelect);
        this.differ = new PagedDiffer<>(new AsyncPagedListDiffer<>(this, new AsyncDifferConfig.Builder<>(itemCallback).build()));
    }

    /** Shows the rows of list (null shows none); the differ works out what changed. */
    public void setupFrom(PagedList<D> list) {
        differ.submitList(list);
    }

    /**
     * A paged list goes to the paged differ; any other list is shown as it is (by the parent's
     * differ). Each clears the other's rows, so only the last list submitted is on screen.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void submitList(List<D> list) {
        if (list == null || list instanceof PagedList) {
            super.submitList(null);
            setupFrom((PagedList<D>) list);
        } else {
            setupFrom(null);
            super.submitList(list);
        }
    }

    /** The row at position, or null while its page is not loaded. */
    public D getEntry(int position) {
        return differ.getCurrentList() != null ? differ.getItem(position) : getItem(position);
    }

    /** The rows of the paged list or of the plain list, whichever was submitted last. */
    @Override
    public int getItemCount() {
        return differ.count() + getCurrentList().size();
    }

    /** Wires the row's click and long-click streams to the adapter (bindClickObservers). */
    public final void setHolderPosition(PositionCheckable holder) {
        bindClickObservers(holder);
    }

    /** The paged differ under the names the adapters use. */
    public static final class PagedDiffer<D> {
        private final AsyncPagedListDiffer<D> differ;

        PagedDiffer(AsyncPagedListDiffer<D> differ) {
            this.differ = differ;
        }

        public int count() {
            return differ.getItemCount();
        }

        public D getItem(int position) {
            return differ.getItem(position);
        }

        public PagedList<D> getCurrentList() {
            return differ.getCurrentList();
        }

        public void submitList(PagedList<D> list) {
            differ.submitList(list);
        }
    }
}
