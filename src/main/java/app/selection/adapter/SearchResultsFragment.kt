/*
 * Shows search results as a sectioned grid, with an optional toolbar back button and a "No
 * results" message. On setup it fetches or creates the SearchViewModel kept in a
 * SearchViewModel.Factory holder, picking the alternate implementation when AppUtils asks for it,
 * and attaches itself as that presenter's view. The presenter then calls showSections with each
 * new result set, which builds a fresh SelectableAdapter and binds it through the grid helpers. It
 * also calls showItems, which only updates an adapter that already exists. Most interface
 * overrides forward to GridScreen and SelectionHost helpers, which read and write the adapter,
 * layout manager and span state held here.
 */
package app.selection.adapter


import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.grid.GridScreen
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import album.SearchDetails as SearchResults
import app.player3.PlaybackListener
import app.player3.PlaylistController
import app.rx.subjects.MulticastSubject
import app.selection.alternate.AlternateSearchViewModel
import app.ui.base.BasePresenter
import app.ui.base.ListSelectableAdapter
import app.ui.base.RecyclerSelectableAdapter
import app.ui.base.SelectionHost
import app.ui.base.BaseFragment
import app.viewbinding.bindView
import app.util5.AppUtils
import app.widgets.ListItem
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

class SearchResultsFragment : BaseFragment<SearchViewModel>(), SectionedAdapterView {
    override val recyclerView: RecyclerView by bindView(R.id.recyclerViewSearchFragment)

    private var layoutManager: SafeGridLayoutManager? = null
    /**
     * Null until the first showSections and again after onPause, so showItems does nothing in
     * those windows.
     */
    private var adapter: SelectableAdapter? = null
    private val noResultsTextView: TextView by bindView(R.id.noResultsTextView)
    /**
     * A copy, so changes made to this state never alter GridConstants.defaultLayout itself.
     */
    private var spanState = GridConstants.defaultLayout.copy()
    override var isBackHidden = false

    val viewContext: Context
        get() = requireContext()

    val mainStatusBar: View by bindView(R.id.statusBar)

    override val toolbar: Toolbar by bindView(R.id.toolbar)

    val snackbarAnchor: View
        get() = toolbar

    val anchorView: View
        get() = toolbar

    fun isSelectable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // Hidden when arguments exist and showBack is false or absent; with no arguments at all
        // the back button stays visible.
        isBackHidden = !(arguments == null || arguments.getBoolean("showBack"))
    }

    override fun onPause() {
        super.onPause()
        adapter = null
    }

    override fun setupContent() {
        // The holder is a ViewModel, so the presenter stored in it outlives configuration changes
        // and is only built on the first setup.
        val holder = ViewModelProvider(this).get(SearchViewModel.Factory::class.java)
        var presenter = holder.presenter
        if (presenter == null) {
            presenter = if (AppUtils.useAlternateSearch()) {
                AlternateSearchViewModel(requireActivity().applicationContext)
            } else {
                SearchViewModel(requireActivity().applicationContext)
            }
            holder.presenter = presenter
        }
        presenter.setView(this)
        attachPresenter(holder.presenter)
    }

    fun setViewMode(mode: Int) {
        throw NullPointerException()
    }

    override fun showItems(mediaType: Int, items: List<ListItem>) {
        adapter?.let {
            PlaylistController.PlaylistHelper.updateList(it, mediaType, items)
        }
    }

    override fun showSections(results: SearchResults, mediaType: Int, items: List<ListItem>?) {
        // Each result set gets a new adapter rather than updating the old one, which is why it is
        // bound again below.
        adapter = SelectableAdapter(requireContext(), results, mediaType, items).apply {
            setHasStableIds(false)
        }
        val count = results.totalSize
        // The grid keeps its own column count (the one its layout was set up with).
        layoutManager?.let { setPageSpanCount(it.spanCount) }
        // Subscribe the recycler view to the adapter
        GridScreen.GridScreenHelper.bindPagedAdapterWithSwap(this, presenter, adapter, true, null)
        // Only show "No results" when nothing was found
        noResultsTextView.visibility = if (count != 0) View.GONE else View.VISIBLE
    }

    // The grid screen, selection and context roles, as the grid helpers drive them.
    override fun getAdapter(): RecyclerView.Adapter<*>? = adapter

    override fun getSpanState(): AdRecyclerInfo = spanState

    override fun setSelectionState(spanState: AdRecyclerInfo) {
        this.spanState = spanState
    }

    /**
     * Returns the manager set through setSafeLayoutManager, or null before the grid helper has
     * installed one.
     */
    override fun getLayoutManager(): GridLayoutManager? = layoutManager

    override fun setSafeLayoutManager(manager: SafeGridLayoutManager) {
        layoutManager = manager
    }

    /**
     * The adapter doubles as the selection listener, so this is null whenever the adapter is.
     */
    override fun getSelectionListener(): PlaybackListener? = adapter

    override fun toggleSelection(i: Int) = SelectionHost.SelectionHelper.toggleSelection(this, i)

    override fun clearSelection() = SelectionHost.SelectionHelper.clearSelection(this)

    override fun setSpanCount(spanCount: Int) = GridScreen.GridScreenHelper.recalculateSpans(this, spanCount)

    override fun clearLayoutState() = GridScreen.GridScreenHelper.completeStreams(this)

    override fun applySpanCount(spanCount: Int, context: Context) =
        GridScreen.GridScreenHelper.setupRecyclerView(this, context, spanCount)

    override fun storeSpanCount(spanCount: Int) = GridScreen.GridScreenHelper.updateSpanState(this, spanCount)

    override fun setFastScrollEnabled(enabled: Boolean) = GridScreen.GridScreenHelper.applyThumbEnabled(this, enabled)

    override fun bindPagedAdapter(presenter: BasePresenter<*>?, adapter: RecyclerSelectableAdapter<*>?, eventRelay: MulticastSubject?) =
        GridScreen.GridScreenHelper.subscribePagedStreams(this, presenter, adapter, eventRelay)

    override fun setListAdapter(presenter: BasePresenter<*>?, adapter: ListSelectableAdapter<*, *>?) =
        GridScreen.GridScreenHelper.subscribeStreams(this, presenter, adapter, null)

    override fun getHostContext(): Context = requireContext()
}
