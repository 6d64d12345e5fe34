/*
 * Base fragment for list screens that owns one SelectableAdapter through an abstract getter and
 * setter, along with the grid layout manager and span state. It forwards most grid and stream work
 * to GridScreen.GridScreenHelper and selection work to SelectionHost.SelectionHelper, passing
 * itself. setItems is the entry point: the first call creates and binds the adapter, and later
 * calls rebind the existing one through setListAdapter. releaseAdapter drops the adapter so the
 * next setItems builds a new one. Paged data arrives through setCursorData, which resizes spans
 * before handing the list over.
 */
package app.ui.presenter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedList;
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
import app.widgets.ListItem;

import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager;

import provider.IdProvider;

import sections.SectionIndexer;

import java.util.List;

/**
 * Holds at most one adapter through getSelectableAdapter and setSelectableAdapter; most methods
 * here do nothing when it is null.
 */
public abstract class BaseListController<T extends IdProvider, U extends BaseDataSource<T>, V extends MetadataViewHolder<? super T>, W extends ListPresenter<T, ? extends U>> extends BaseFragment<W> implements ListView<T> {
    /**
     * Null until setSafeLayoutManager is called; getLayoutManager returns it as it is.
     */
    public SafeGridLayoutManager layoutManager;
    /**
     * Starts from the enabled, frequency, start offset rows and ad helper values of
     * GridConstants.defaultLayout; setSelectionState replaces it and getSpanState returns it.
     */
    public AdRecyclerInfo selectionState = GridConstants.defaultLayout.copy(GridConstants.defaultLayout.getEnabled(), GridConstants.defaultLayout.getFrequency(), GridConstants.defaultLayout.getStartOffsetRows(), GridConstants.defaultLayout.getAdHelper());

    /**
     * Called only from setItems and only while no adapter is held; the view type and items are
     * passed through unchanged.
     */
    public abstract SelectableAdapter<T, V> createAdapter(int viewType, List<ListItem> items);

    public abstract SelectableAdapter<T, V> getSelectableAdapter();

    @Override
    public final void applySpanCount(int i, Context context) {
        GridScreen.GridScreenHelper.setupRecyclerView(this, context, i);
    }

    @Override
    public final void bindPagedAdapter(BasePresenter<?> presenter, RecyclerSelectableAdapter<?> recyclerSelectableAdapter, MulticastSubject multicastSubject) {
        GridScreen.GridScreenHelper.subscribePagedStreams(this, presenter, recyclerSelectableAdapter, multicastSubject);
    }

    @Override
    public final void clearLayoutState() {
        GridScreen.GridScreenHelper.completeStreams(this);
    }

    @Override
    public final void clearListener() {
        // Submitting a null list leaves the adapter with nothing to show.
        SelectableAdapter<T, V> adapter = getSelectableAdapter();
        if (adapter != null) {
            adapter.submitList(null);
        }
    }

    @Override
    public final void clearSelection() {
        SelectionHost.SelectionHelper.clearSelection(this);
    }

    @Override
    public final RecyclerView.Adapter<?> getAdapter() {
        // Returns the same object that getSelectionListener returns, typed as a RecyclerView
        // adapter.
        return getSelectableAdapter();
    }

    @Override
    public final GridLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    @Override
    public final PlaybackListener getSelectionListener() {
        return getSelectableAdapter();
    }

    @Override
    public final AdRecyclerInfo getSpanState() {
        return this.selectionState;
    }

    @Override
    public final void storeSpanCount(int position) {
        GridScreen.GridScreenHelper.updateSpanState(this, position);
    }

    @Override
    public final void setCursorData(PagedList<T> audioDevice) {
        // Spans are recalculated from the new list's size before the list is submitted, so a null
        // list fails at size() before reaching the adapter.
        GridScreen.GridScreenHelper.recalculateSpans(this, audioDevice.size());
        SelectableAdapter<T, V> adapter = getSelectableAdapter();
        if (adapter != null) {
            adapter.submitList(audioDevice);
        }
    }

    @Override
    public final void setFastScrollEnabled(boolean z) {
        GridScreen.GridScreenHelper.applyThumbEnabled(this, z);
    }

    @Override
    public final void setFilterState(SectionIndexer sectionIndexer) {
        SelectableAdapter<T, V> adapter3 = getSelectableAdapter();
        // With no adapter the indexer is dropped rather than kept for a later adapter.
        if (adapter3 != null) {
            adapter3.filterState = sectionIndexer;
        }
    }

    @Override
    public final void setPageSpanCount(int i) {
        GridScreen.GridScreenHelper.changeSpanCount(this, i);
    }

    public abstract void setSelectableAdapter(SelectableAdapter<T, V> selectableAdapter);

    @Override
    public final void setSafeLayoutManager(SafeGridLayoutManager safeGridLayoutManager) {
        this.layoutManager = safeGridLayoutManager;
    }

    @Override
    public final void setSelectionState(AdRecyclerInfo adRecyclerInfo) {
        this.selectionState = adRecyclerInfo;
    }

    @Override
    public final void setSpanCount(int i) {
        GridScreen.GridScreenHelper.recalculateSpans(this, i);
    }

    @Override
    public final void toggleSelection(int position) {
        SelectionHost.SelectionHelper.toggleSelection(this, position);
    }

    @Override
    public final void refreshRange(int position, int size, List<ListItem> item) {
        // The span count changes to size even when no adapter is held; only the list update needs
        // the adapter.
        GridScreen.GridScreenHelper.changeSpanCount(this, size);
        SelectableAdapter<T, V> adapter3 = getSelectableAdapter();
        if (adapter3 != null) {
            PlaylistController.PlaylistHelper.updateList(adapter3, position, item);
        }
    }

    @Override
    public final void releaseAdapter() {
        // After this the getter returns null, so the next setItems call creates a fresh adapter.
        setSelectableAdapter(null);
    }

    @Override
    public final void setListAdapter(BasePresenter presenter, ListSelectableAdapter adapter) {
        GridScreen.GridScreenHelper.subscribeStreams(this, presenter, adapter, null);
    }

    @Override
    public final void setItems(int viewType, List<ListItem> items) {
        if (getSelectableAdapter() == null) {
            SelectableAdapter<T, V> adapterCreateAdapter = createAdapter(viewType, items);
            // RecyclerView forbids changing stable IDs once an adapter has observers, so this is
            // set right after creation and before binding.
            adapterCreateAdapter.setHasStableIds(true);
            setSelectableAdapter(adapterCreateAdapter);
            // Reads the adapter back through getSelectableAdapter, so the setter must store it.
            GridScreen.GridScreenHelper.bindAdapter(this, getPresenter(), getSelectableAdapter());
            return;
        }
        // On this path viewType and items are not used; the existing adapter is only rebound to
        // the presenter.
        setListAdapter(getPresenter(), getSelectableAdapter());
    }
}
