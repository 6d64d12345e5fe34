/*
 * Abstract grid fragment that owns a sectioned, selectable adapter and a grid layout manager, and
 * passes most grid and selection work to GridScreen.GridScreenHelper and
 * SelectionHost.SelectionHelper with itself as the host. Subclasses create and store the adapter.
 * setupAdapter builds it on the first call and only rebinds paged streams on later calls. New item
 * lists go through setItems, which recomputes spans and then hands the list to the adapter's
 * AsyncListDiffer. The helpers read the fragment's layout config and layout manager back through
 * getSpanState and getLayoutManager.
 */
package app.list;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.grid.GridScreen;
import app.grid2.AdRecyclerInfo;
import app.grid2.GridConstants;
import app.player3.PlaybackListener;
import app.player3.PlaylistController;
import app.rx.subjects.MulticastSubject;
import app.ui.base.BaseFragment;
import app.ui.base.BasePresenter;
import app.ui.base.ListSelectableAdapter;
import app.ui.base.RecyclerSelectableAdapter;
import app.ui.base.SelectionHost;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import sections.SectionIndexer;

import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager;

import provider.IdProvider;

import java.util.List;

public abstract class BaseGridFragment<T extends IdProvider, U extends SectionModel<T>, V extends MetadataViewHolder<? super T>, W extends BaseEventPresenter<T, ? extends U>>
        extends BaseFragment<W> implements SectionView<T> {

    /**
     * Starts as a copy built from all four values of the default layout. setSelectionState
     * replaces it and getSpanState returns it.
     */
    public AdRecyclerInfo layoutConfig = GridConstants.defaultLayout.copy(GridConstants.defaultLayout.getEnabled(), GridConstants.defaultLayout.getFrequency(), GridConstants.defaultLayout.getStartOffsetRows(), GridConstants.defaultLayout.getAdHelper());

    /**
     * Null until setSafeLayoutManager runs, which is why scrollToTop checks it.
     */
    public SafeGridLayoutManager layoutManager;

    public abstract SelectableSectionAdapter<T, V> createAdapter(int pageSize, List<ListItem> items);

    @Override
    public final void toggleSelection(int position){
        SelectionHost.SelectionHelper.toggleSelection(this, position);
    }

    @Override
    public final RecyclerView.Adapter<?> getAdapter() {
        return this.getSectionAdapter();
    }

    public abstract SelectableSectionAdapter<T, V> getSectionAdapter();

    @Override
    public final void setSelectionState(AdRecyclerInfo state) {
        this.layoutConfig = state;
    }

    @Override
    public final void applySpanCount(int spanCount, Context context) {
        GridScreen.GridScreenHelper.setupRecyclerView(this, context, spanCount);
    }

    @Override
    public final PlaybackListener getSelectionListener() {
        return this.getSectionAdapter();
    }

    @Override
    public final void setItems(List<? extends T> items) {
        // Spans are recalculated from the new item count first, even with no adapter yet; in that
        // case the list itself is not kept.
        GridScreen.GridScreenHelper.recalculateSpans(this, items.size());
        SelectableSectionAdapter<T, V> adapter = this.getSectionAdapter();
        if (adapter != null) {
            // The raw List cast only narrows the wildcard so the differ, typed on T, accepts it.
            // AsyncListDiffer computes the diff off the main thread and updates the adapter when
            // it finishes.
            adapter.differ.submitList((List<T>) (List) items);
        }
    }

    @Override
    public final void storeSpanCount(int spanCount) {
        GridScreen.GridScreenHelper.changeSpanCount(this, spanCount);
    }

    @Override
    public final void setFastScrollEnabled(boolean enable) {
        GridScreen.GridScreenHelper.applyThumbEnabled(this, enable);
    }

    @Override
    public final GridLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    @Override
    public final void setSpanCount(int spanCount) {
        GridScreen.GridScreenHelper.updateSpanState(this, spanCount);
    }

    public abstract void setSectionAdapter(SelectableSectionAdapter<T, V> adapter);

    public final void refreshList(BasePresenter presenter, RecyclerSelectableAdapter adapter, boolean needsSwap) {
        GridScreen.GridScreenHelper.bindPagedAdapterWithSwap(this, presenter, adapter, needsSwap, null);
    }

    @Override
    public final void clearLayoutState() {
        GridScreen.GridScreenHelper.completeStreams(this);
    }

    @Override
    public final void setSafeLayoutManager(SafeGridLayoutManager manager) {
        this.layoutManager = manager;
    }

    @Override
    public final void onRangeChanged(int spanCount, int count, List<ListItem> sections) {
        // The second argument is stored as the span count. The first goes to
        // PlaylistHelper.updateList together with the new sections.
        GridScreen.GridScreenHelper.changeSpanCount(this, count);
        SelectableSectionAdapter<T, V> adapter = this.getSectionAdapter();
        if (adapter != null) {
            PlaylistController.PlaylistHelper.updateList(adapter, spanCount, sections);
        }
    }

    @Override
    public final void setupAdapter(int pageSize, List<ListItem> items) {
        SelectableSectionAdapter<T, V> adapter = this.getSectionAdapter();
        // On the first call the adapter gets stable ids before it is stored and bound, because
        // RecyclerView refuses setHasStableIds once an adapter has observers. Stable ids depend on
        // SelectableSectionAdapter.getItemId.
        if (adapter == null) {
            adapter = this.createAdapter(pageSize, items);
            adapter.setHasStableIds(true);
            this.setSectionAdapter(adapter);
            // Binding reads the adapter back through getSectionAdapter, so setSectionAdapter must
            // already have stored it.
            this.refreshList(getPresenter(), this.getSectionAdapter(), false);
        } else {
            // Later calls keep the existing adapter and resubscribe paged streams with no subject;
            // pageSize and items are not used on this path.
            this.bindPagedAdapter(getPresenter(), this.getSectionAdapter(), (MulticastSubject) null);
        }
    }

    @Override
    public final void reload() {
        this.refreshList(getPresenter(), this.getSectionAdapter(), false);
    }

    @Override
    public final void bindPagedAdapter(BasePresenter<?> presenter, RecyclerSelectableAdapter<?> adapter, MulticastSubject subject) {
        GridScreen.GridScreenHelper.subscribePagedStreams(this, presenter, adapter, subject);
    }

    @Override
    public final void setListAdapter(BasePresenter presenter, ListSelectableAdapter adapter) {
        GridScreen.GridScreenHelper.subscribeStreams(this, presenter, adapter, null);
    }

    @Override
    public final void setSectionIndexer(SectionIndexer indexer) {
        SelectableSectionAdapter<T, V> adapter = this.getSectionAdapter();
        if (adapter != null) {
            // With no adapter the indexer is dropped, not held for an adapter created later.
            adapter.sectionIndexer = indexer;
        }
    }

    @Override
    public final AdRecyclerInfo getSpanState() {
        return this.layoutConfig;
    }

    @Override
    public final void clearSelection() {
        SelectionHost.SelectionHelper.clearSelection(this);
    }

    @Override
    public final void scrollToTop() {
        if (this.layoutManager != null) {
            this.layoutManager.scrollToPosition(0);
        }
    }

}
