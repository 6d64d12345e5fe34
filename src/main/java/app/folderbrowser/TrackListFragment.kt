/*
 * Shows tracks in a main paged list and a quick-nav strip, driven by a FolderFragment presenter
 * kept in a ViewModel so it survives view recreation. setupContent creates the event subject and
 * attaches the presenter. The presenter then calls setTracks for the strip and onTracksLoaded for
 * the main list. The strip's layout manager comes from applyContext or setQuickNavLayoutManager,
 * and the main list's comes from setSafeLayoutManager. Grid, span and selection roles are handed
 * to GridScreenHelper and SelectionHelper, with this fragment as host.
 */
package app.folderbrowser

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.files.LocalFile
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.player3.ContextProvider
import app.player3.PlaybackListener
import autodispose2.autoDispose
import app.rx.subjects.MulticastSubject as LatestValueSubject
import app.selection.SelectableAdapter as SelectionOwner
import app.ui.base.BaseFragment
import app.grid.GridScreen
import app.helpers.ObservableUtils
import app.player3.PlaylistController
import app.rx.subjects.LatestValueSubject as ClickSubject
import app.views.PositionCheckable
import app.ui.base.BasePresenter
import app.ui.base.ListSelectableAdapter
import app.ui.base.RecyclerSelectableAdapter
import app.ui.base.SelectionHost
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import app.viewbinding.bindView
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class TrackListFragment() : BaseFragment<FolderFragment>(), AlbumListView, ContextProvider {
    
    override val recyclerView: RecyclerView by bindView(R.id.recyclerView)
    val quickNavRecyclerView: RecyclerView by bindView(R.id.quickNavRecyclerView)
    
    /**
     * The JVM getter is renamed because its default name would clash with the getAdapter override
     * below, which returns the same object typed as RecyclerView.Adapter.
     */
    @get:JvmName("getTrackListAdapter")
    var adapter: TrackListAdapter? = null
        private set
    
    override fun getAdapter(): RecyclerView.Adapter<*>? = adapter
    
    var quickNavAdapter: MetadataListAdapter? = null
    
    /**
     * Event subject shared by the paged bindings. It is created in setupContent, replaced whenever
     * onTracksLoaded rebuilds the adapter, and completed in onDestroyView. Those uses dereference
     * it with !!, so setupContent must run first.
     */
    private var subjectHolder: LatestValueSubject? = null
    
    val adapterCallback: SelectionOwner?
        get() = adapter
    
    val mainStatusBar: View by bindView(R.id.mainStatusBarCont)
    
    override fun applyContext(context: Context) {
        // Every call installs a fresh manager for the quick-nav list. The adapter is reattached
        // only if setTracks has already built it.
        layoutManager = SafeGridLayoutManager(1, 0)
        
        quickNavRecyclerView.layoutManager = layoutManager
        if (quickNavAdapter != null) {
            quickNavRecyclerView.adapter = quickNavAdapter
        }
    }
    
    override fun bindAdapter() {
        // Rebinds the main adapter to the current subject and resubscribes the quick-nav clicks.
        // Each part is skipped while its adapter is null.
        adapter?.let { bindPagedAdapter(presenter, it, subjectHolder!!) }
        quickNavAdapter?.run {
            updateQuickNav()
        }
    }
    
    val progressBar: MaterialProgressBar by bindView(R.id.progressBar)
    
    fun initPresenter() {
        // The ViewModel keeps the presenter across view recreation. A new one is built only when
        // none is stored, using the application context and the arguments or an empty Bundle.
        val viewModel = ViewModelProvider(this)[FolderFragment.FolderFragmentFactory::class.java]
        val currentPresenter = viewModel.presenter
                ?: FolderFragment(requireActivity().applicationContext, arguments ?: Bundle()).also {
                    viewModel.presenter = it
                }
        // The view is set on the presenter before the presenter is attached here.
        currentPresenter.setView(this)
        attachPresenter(viewModel.presenter)
    }
    
    override fun clearAdapter() {
        adapter = null
    }
    
    override fun setTracks(tracks: List<LocalFile>, diffResult: DiffUtil.DiffResult?, metadataModel: ListItem?) =
            quickNavAdapter.let { metadataListAdaps ->
                if (metadataListAdaps == null) {
                    val newMetadataListAdaps = MetadataListAdapter(requireContext(), false).also { adapter ->
                        adapter.rows = tracks
                        adapter.metadataModel = metadataModel
                        
                        // Stable ids are enabled before the adapter is attached, because
                        // RecyclerView rejects this change once an adapter has observers.
                        adapter.setHasStableIds(true)
                    }
                    quickNavAdapter = newMetadataListAdaps
                    
                    // updateQuickNav reads quickNavAdapter, so the property is assigned first.
                    updateQuickNav()
                    
                    quickNavRecyclerView.adapter = quickNavAdapter
                } else {
                    metadataListAdaps.rows = tracks
                    // Later calls swap the rows and apply the caller's precomputed diff to the
                    // existing adapter.
                    diffResult?.dispatchUpdatesTo(metadataListAdaps as RecyclerView.Adapter<*>)
                }
                
                // Scrolls the strip to its last entry, e.g. five tracks scroll to 4. lastIndex is
                // -1 for an empty list, so the scroll is skipped.
                val scrollPos = tracks.lastIndex
                if (scrollPos >= 0)
                    quickNavRecyclerView.scrollToPosition(scrollPos)
            }
    
    fun showProgress(show: Boolean) {
        progressBar.isIndeterminate = show
        progressBar.visibility = View.VISIBLE
    }
    
    fun hideProgress() {
        progressBar.visibility = View.GONE
    }
    
    override fun setupContent() {
        // The subject is created ahead of the presenter attach and of any !! use.
        subjectHolder = LatestValueSubject()
        
        initPresenter()
    }
    
    override fun onItemChanged(position: Int) {
        // Both selection calls do nothing while no adapter has been built.
        adapterCallback?.select(position)
    }
    
    override fun onClose() {
        adapterCallback?.clearSelection()
    }
    
    /**
     * Returns the main list's manager, not the quick-nav one.
     */
    override fun getLayoutManager(): GridLayoutManager? = layoutManagerSafe
    private var layoutManager: SafeGridLayoutManager? = null
    private var layoutManagerSafe: SafeGridLayoutManager? = null
    
    override fun updateItems(itemsCount: Int, spanCount: Int, metadataList: List<ListItem>) {
        setPageSpanCount(spanCount)
        adapter?.let { PlaylistController.PlaylistHelper.updateList(it, itemsCount, metadataList) }
    }
    
    fun selectItem(position: Int) {
        throw NullPointerException()
    }
    
    override fun refreshItems(count: Int) {
        // A count of 3 refreshes positions 0 to 2, and 0 skips the call.
        if (count != 0) {
            adapter?.notifyItemRangeChanged(0, count)
        }
    }
    
    /**
     * Starts as a copy of GridConstants.defaultLayout and is only replaced through
     * setSelectionState.
     */
    private var spanState: AdRecyclerInfo = GridConstants.defaultLayout.copy()
    
    override fun setSafeLayoutManager(manager: SafeGridLayoutManager) {
        layoutManagerSafe = manager
    }
    
    override fun getScrollPosition(): Pair<Int, Int> {
        // Returns the first visible position and the top offset of that item's view. The offset is 0
        // when that item is not laid out, and the result is (0, 0) when there is no manager.
        layoutManagerSafe?.let { layoutManager ->
            val view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())
            
            return Pair(
                layoutManager.findFirstVisibleItemPosition(),
                view?.top ?: 0)
        } ?: run {
            return Pair(0, 0)
        }
    }
    
    override fun restoreScrollPosition(scrollPosition: Pair<Int, Int>) {
        // Restore last known instance's scroll position.
        layoutManagerSafe?.let { layoutManager ->
            layoutManager.scrollToPositionWithOffset(
                scrollPosition.first,
                scrollPosition.second)
        }
    }
    
    override fun onTracksLoaded(needsScroll: Boolean, items: List<LocalFile>, itemsCount: Int, metadataList: List<ListItem>) {
        setSpanCount(items.size)
        
        val tracksAdapter = adapter
        
        // The adapter is rebuilt when a scroll reset is asked for or when none exists yet.
        // Otherwise the new items are diffed into the existing adapter, which keeps its scroll
        // position.
        if (needsScroll || tracksAdapter == null) {
            if (tracksAdapter != null) {
                // Before the old adapter is replaced, the layout streams are completed and the old
                // subject is ended, so its subscribers stop before a new subject is bound.
                clearLayoutState()
                subjectHolder!!.onComplete()
                subjectHolder = LatestValueSubject()
            }
    
            adapter = TrackListAdapter(requireContext(), metadataList, itemsCount).also { adapter ->
                adapter.setHasStableIds(true)
                adapter.asyncDiffer.submitList(items)
            }
            // A rebuilt list starts at the top.
            layoutManagerSafe?.scrollToPosition(0)
            
            GridScreen.GridScreenHelper.bindPagedAdapterWithSwap(this, presenter, adapter, false, subjectHolder!!)
        } else {
            tracksAdapter.asyncDiffer.submitList(items)
        }
    }
    
    override fun setQuickNavLayoutManager(manager: SafeGridLayoutManager) {
        this.layoutManager = manager
    }
    
    fun updateQuickNav() {
        val p = presenter
        quickNavAdapter?.also { a ->
            if (p != null) {
                // Each call replaces any earlier subjects with fresh ones. Only clicks are
                // subscribed, ending with the view lifecycle, and each click goes to
                // onNavigateBack.
                a.mClickSubject = ClickSubject<PositionCheckable>()
                a.longClickSubject = ClickSubject<PositionCheckable>()
                
                a.mClickSubject?.also { r ->
                    r.autoDispose(AndroidLifecycleScopeProvider.from(viewLifecycleOwner))
                            .subscribe(ObservableUtils.toConsumer(p::onNavigateBack), ObservableUtils.defaultErrorConsumer())
                }
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Quick-nav observers and the paged subject are completed after the view is torn down. The
        // !! requires setupContent to have run.
        quickNavAdapter?.completeObservers()
        subjectHolder!!.onComplete()
    }
    
    override fun getSelectionListener(): PlaybackListener? = adapter
    
    override fun getHostContext(): Context = requireContext()

    // The list, grid and selection roles, as the grid helpers drive them.
    override fun notifyItemsChanged(position: Int) {
        adapter?.notifyItemChanged(position)
    }

    override fun getSpanState(): AdRecyclerInfo = spanState

    override fun setSelectionState(spanState: AdRecyclerInfo) {
        this.spanState = spanState
    }

    override fun toggleSelection(i: Int) = SelectionHost.SelectionHelper.toggleSelection(this, i)

    override fun clearSelection() = SelectionHost.SelectionHelper.clearSelection(this)

    override fun setSpanCount(spanCount: Int) = GridScreen.GridScreenHelper.recalculateSpans(this, spanCount)

    override fun clearLayoutState() = GridScreen.GridScreenHelper.completeStreams(this)

    override fun applySpanCount(spanCount: Int, context: Context) =
        GridScreen.GridScreenHelper.setupRecyclerView(this, context, spanCount)

    override fun storeSpanCount(spanCount: Int) = GridScreen.GridScreenHelper.updateSpanState(this, spanCount)

    override fun setFastScrollEnabled(enabled: Boolean) = GridScreen.GridScreenHelper.applyThumbEnabled(this, enabled)

    /**
     * Paged binding goes through the grid helper with the given relay, while setListAdapter uses
     * the non-paged path with no relay.
     */
    override fun bindPagedAdapter(presenter: BasePresenter<*>?, adapter: RecyclerSelectableAdapter<*>?, eventRelay: LatestValueSubject?) =
        GridScreen.GridScreenHelper.subscribePagedStreams(this, presenter, adapter, eventRelay)

    override fun setListAdapter(presenter: BasePresenter<*>?, adapter: ListSelectableAdapter<*, *>?) =
        GridScreen.GridScreenHelper.subscribeStreams(this, presenter, adapter, null)
}
