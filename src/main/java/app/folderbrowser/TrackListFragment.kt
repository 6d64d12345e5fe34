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
import app.selection.SelectionOwner
import app.ui.base.BaseFragment
import app.util.AppUtils
import app.util.subscribeSink
import app.viewbinding.bindView
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Hosts the track list and a quick-nav strip. It owns both adapters and rebuilds the track adapter
 * whenever a scroll reset is requested.
 */
class TrackListFragment() : BaseFragment<FolderFragment>(), AlbumListView, ContextProvider {
    
    override val recyclerView: RecyclerView by bindView(R.id.recyclerView)
    val quickNavRecyclerView: RecyclerView by bindView(R.id.quickNavRecyclerView)
    
    var adapter: TrackListAdapter? = null
        private set
    
    override val listAdapter: RecyclerView.Adapter<*>?
        get() = adapter
    
    var quickNavAdapter: MetadataListAdapter? = null
    
    private var subjectHolder: LatestValueSubject? = null
    
    val adapterCallback: SelectionOwner?
        get() = adapter
    
    override val mainStatusBar: View by bindView(R.id.mainStatusBarCont)
    
    override fun applyContext(context: Context) {
        // Each call makes a fresh single-span manager for the quick-nav list. An adapter that
        // already exists is reattached, because it outlives this call.
        layoutManager = SafeGridLayoutManager(1, 0)
        
        quickNavRecyclerView.layoutManager = layoutManager
        if (quickNavAdapter != null) {
            quickNavRecyclerView.adapter = quickNavAdapter
        }
    }
    
    override fun bindAdapter() {
        // setupContent must have created subjectHolder before any adapter is bound, or the !!
        // throws.
        adapter?.let { bindAdapter(presenter, it, subjectHolder!!) }
        quickNavAdapter?.run {
            updateQuickNav()
        }
    }
    
    val progressBar: MaterialProgressBar by bindView(R.id.progressBar)
    
    fun initPresenter() {
        // The presenter is kept in a ViewModel and created only when the ViewModel has none.
        // Missing arguments become an empty Bundle.
        val viewModel = ViewModelProvider(this)[FolderFragment.FolderFragmentFactory::class.java]
        val currentPresenter = viewModel.presenter
                ?: FolderFragment(requireActivity().applicationContext, arguments ?: Bundle()).also {
                    viewModel.presenter = it
                }
        (currentPresenter as FolderFragment).setView(this)
        attachPresenter(viewModel.presenter)
    }
    
    override fun clearAdapter() {
        adapter = null
    }
    
    override fun setTracks(tracks: List<LocalFile>, diffResult: DiffUtil.DiffResult?, metadataModel: ListItem?) =
            quickNavAdapter.let { metadataListAdaps ->
                if (metadataListAdaps == null) {
                    // The first call builds the quick-nav adapter. Later calls only swap the rows
                    // and apply the diff, when one is given.
                    val newMetadataListAdaps = MetadataListAdapter(requireContext(), false).also { adapter ->
                        adapter.rows = tracks
                        adapter.metadataModel = metadataModel
                        
                        adapter.setHasStableIds(true)
                    }
                    // The field is assigned before updateQuickNav, which reads quickNavAdapter
                    // rather than the local value.
                    quickNavAdapter = newMetadataListAdaps
                    
                    updateQuickNav()
                    
                    quickNavRecyclerView.adapter = quickNavAdapter
                } else {
                    metadataListAdaps.rows = tracks
                    diffResult?.dispatchUpdatesTo(metadataListAdaps)
                }
                
                // Scrolls to the last row. An empty list gives lastIndex -1, so no scroll happens.
                val scrollPos = tracks.lastIndex
                if (scrollPos >= 0)
                    quickNavRecyclerView.scrollToPosition(scrollPos)
            }
    
    override fun showProgress(show: Boolean) {
        progressBar.isIndeterminate = show
        progressBar.visibility = View.VISIBLE
    }
    
    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }
    
    override fun setupContent() {
        // Created before super.setupContent, so bindAdapter and onTracksLoaded find a non-null
        // subject.
        subjectHolder = LatestValueSubject()
        
        initPresenter()
    }
    
    override fun onItemChanged(position: Int) {
        adapterCallback?.onItemChanged(position)
    }
    
    override fun onClose() {
        adapterCallback?.onClose()
    }
    
    override val gridLayoutManager: GridLayoutManager?
        get() = layoutManagerSafe
    /**
     * layoutManager drives the quick-nav list. layoutManagerSafe is the one exposed as
     * gridLayoutManager and used for scroll state.
     */
    private var layoutManager: SafeGridLayoutManager? = null
    private var layoutManagerSafe: SafeGridLayoutManager? = null
    
    override fun updateItems(itemsCount: Int, spanCount: Int, metadataList: List<ListItem>) {
        changeSpanCount(spanCount)
        adapter?.updateList(itemsCount, metadataList)
    }
    
    override fun selectItem(position: Int) {
        throw NullPointerException()
    }
    
    override fun refreshItems(count: Int) {
        // A zero count sends no change notification.
        if (count != 0) {
            adapter?.notifyItemRangeChanged(0, count)
        }
    }
    
    override var spanState: AdRecyclerInfo = GridConstants.defaultLayout.copy()
    
    override fun setSafeLayoutManager(manager: SafeGridLayoutManager) {
        layoutManager = manager
    }
    
    override fun getScrollPosition(): Pair<Int, Int> {
        // Returns the first visible position and the top offset of item 0's view. The offset is 0
        // when item 0 is not laid out, and the result is (0, 0) when there is no manager.
        layoutManagerSafe?.let { layoutManager ->
            val view = layoutManager.findViewByPosition(0)
            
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
        updateItemCount(items.size)
        
        val tracksAdapter = adapter
        
        // A new adapter is built when a scroll reset is asked for or none exists yet. The old
        // adapter's streams and subject are completed first, and a fresh subject is handed to the
        // new one.
        if (needsScroll || tracksAdapter == null) {
            if (tracksAdapter != null) {
                completeStreams()
                subjectHolder!!.onComplete()
                subjectHolder = LatestValueSubject()
            }
    
            adapter = TrackListAdapter(requireContext(), metadataList, itemsCount).also { adapter ->
                adapter.setHasStableIds(true)
                adapter.items.submitList(items)
            }
            layoutManagerSafe?.T0()
            
            setupAdapter(presenter, adapter, false, subjectHolder!!)
        } else {
            // Otherwise the same adapter receives the new list through submitList.
            tracksAdapter.items.submitList(items)
        }
    }
    
    override fun setLayoutManager3(manager: SafeGridLayoutManager) {
        this.layoutManagerSafe = manager
    }
    
    fun updateQuickNav() {
        val p = presenter
        // Nothing is bound while there is no presenter. Events from eventRelay go to
        // onNavigateBack and are disposed through scopeProvider.
        quickNavAdapter?.also { a ->
            if (p != null) {
                a.bindChecked(scopeProvider)
                
                a.eventRelay?.also { r ->
                    r.autoDispose(scopeProvider)
                            .subscribeSink(AppUtils.consumer(p::onNavigateBack), AppUtils.getDefault())
                }
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView and completes the subject. onTracksLoaded and
        // setupContent both depend on it being replaced before reuse.
        quickNavAdapter?.release()
        subjectHolder!!.onComplete()
    }
    
    override val selectionListener: PlaybackListener? get() = adapter
    
    override fun getContext2(): Context = requireContext()
}
