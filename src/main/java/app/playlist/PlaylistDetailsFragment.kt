/*
 * Hosts the playlist editor screen. It binds the toolbar, app bar, status bar, progress bar and
 * recycler from the layout and takes its presenter from a ViewModel. It then implements the view
 * callbacks that the presenter drives. The presenter calls insertGroup first to create the
 * QueueAdapter; after that, submitItems and updateRange feed paged tracks and column metadata into
 * that adapter. Span counts, selection and stream subscriptions go to GridScreen and SelectionHost
 * helpers, which read the layout manager, span state and adapter back through the getters here.
 * The adapter stays null until insertGroup runs, so every adapter call here is null-safe.
 */
package app.playlist

import app.ui.base.BaseFragment
import app.ui.base.RecyclerSelectableAdapter
import app.ui.base.SelectionHost
import app.ui.base.ListSelectableAdapter
import app.files.SizedLocalFile as FileItem
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import app.grid.GridScreen
import app.ui.base.BasePresenter
import app.rx.subjects.MulticastSubject
import app.player3.ContextProvider
import app.player3.PlaybackListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.player3.PlaylistController
import app.viewbinding.bindView
import app.widgets.ListItem
import app.device.DeviceInfo
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import android.content.Context
import android.os.Bundle
import android.view.View

class PlaylistDetailsFragment : BaseFragment<PlaylistDetailsPresenter>(), PlaylistView, SelectionHost, ContextProvider {
  override val recyclerView: RecyclerView by bindView(R.id.recyclerView)
  /**
   * Starts as a copy, so later changes never touch the shared default instance. getSpanState reads
   * this field and setSelectionState replaces it.
   */
  var playbackState: AdRecyclerInfo = GridConstants.defaultLayout.copy()
  override val toolbar: Toolbar by bindView(R.id.toolbar)
  private val appBarLayout: AppBarLayout by bindView(R.id.appBarLayout)
  override val mainStatusBar: View by bindView(R.id.mainStatusBar)
  val progressBar: MaterialProgressBar by bindView(R.id.progressBar)
  /**
   * Created only by the first insertGroup call; until then every method that uses it does nothing.
   */
  private var adapter: QueueAdapter? = null

  /**
   * Filled in by the grid helpers through setSafeLayoutManager and handed back by
   * getLayoutManager; it is null before the recycler is set up.
   */
  private var layoutManager: SafeGridLayoutManager? = null

  var itemDecoration: RecyclerView.ItemDecoration? = null

  val recyclerAdapter: RecyclerView.Adapter<*>?
    get() = adapter

  /**
   * Always null, so the helpers take the list-adapter path (listAdapter) for this screen.
   */
  val selectableAdapter: RecyclerSelectableAdapter<*>?
    get() = null

  val listAdapter: ListSelectableAdapter<*, *>?
    get() = adapter

  override val titleView: View
    get() = toolbar

  override val toolbarView: View
    get() = toolbar

  override fun getViewContext(): Context {
    return requireContext()
  }

  override fun getHostContext(): Context = requireContext()

  override fun isCollapsible(): Boolean {
    return false
  }

  override fun isFilterVisible(): Boolean {
    return false
  }

  override fun setupContent() {
    // Keeping the presenter in a ViewModel of this fragment's store lets a recreated fragment
    // reuse the existing presenter and its state.
    val viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory,
        defaultViewModelCreationExtras)[PlaylistDetailsPresenter.ViewModel::class.java]
    var presenter = viewModel.presenter
    // A presenter is built only on the first setup, from the application context and the fragment
    // arguments, or from an empty Bundle when there are none.
    if (presenter == null) {
      presenter = if (DeviceInfo.isTablet()) {
        PlaylistDetailsPresenter(requireActivity().applicationContext, arguments ?: Bundle())
      } else {
        PlaylistDetailsPresenter(requireActivity().applicationContext, arguments ?: Bundle())
      }
      viewModel.presenter = presenter
    }
    // Runs on every setup, including when the presenter is reused, so the presenter always points
    // at the current fragment instance.
    presenter.setView(this)
    attachPresenter(viewModel.presenter!!)
  }

  override fun showProgress(indeterminate: Boolean) {
    progressBar.isIndeterminate = indeterminate
    progressBar.visibility = View.VISIBLE
  }

  override fun hideProgress() {
    progressBar.visibility = View.GONE
  }

  override fun showTitle(title: String) {
    toolbar.title = title
  }

  /**
   * Spans are recalculated from the list's size before the list reaches the adapter.
   */
  override fun submitItems(list: PagedList<FileItem>) {
    setSpanCount(list.size)
    adapter?.submitList(list)
  }

  /**
   * The column count sets the page span count even when there is no adapter yet; the items are
   * applied only once the adapter exists.
   */
  override fun updateRange(viewMode: Int, columnCount: Int, items: List<ListItem>) {
    setPageSpanCount(columnCount)
    adapter?.let { PlaylistController.PlaylistHelper.updateList(it, viewMode, items) }
  }

  /**
   * Only the first call uses items and viewMode, building the adapter and binding it through
   * bindAdapter. Later calls keep the existing adapter and only resubscribe its streams.
   */
  override fun insertGroup(viewMode: Int, items: List<ListItem>?) {
    val current = adapter
    if (current == null) {
      val newAdapter = QueueAdapter(requireContext(), items, viewMode)
      // Stable ids let RecyclerView keep track of rows across swaps and change notifications.
      newAdapter.setHasStableIds(true)
      adapter = newAdapter
      GridScreen.GridScreenHelper.bindAdapter(this, presenter, newAdapter)
      return
    }
    GridScreen.GridScreenHelper.subscribeStreams(this, presenter, current, null)
  }

  override fun refresh() {
    GridScreen.GridScreenHelper.bindAdapter(this, presenter, adapter)
  }

  /**
   * The cast holds because listAdapter only ever returns the QueueAdapter field.
   */
  override fun onItemSelected(position: Int) {
    val current = listAdapter
    if (current != null) {
      (current as QueueAdapter).onProgress(position)
    }
  }

  override fun onSelectionCleared() {
    val current = listAdapter
    if (current != null) {
      (current as QueueAdapter).clearSelection()
    }
  }

  override fun moveItem(from: Int, to: Int) {
    val dragAdapter = adapter
    dragAdapter?.swapItems(from, to)
  }

  // The grid screen, selection, list and button roles the presenter's helpers drive.

  override fun onItemChanged(position: Int) {
    adapter?.notifyItemChanged(position)
  }

  override fun onClose() {}

  /**
   * The same QueueAdapter serves as the recycler adapter and as the selection listener
   * (getSelectionListener).
   */
  override fun getAdapter(): RecyclerView.Adapter<*>? = adapter

  override fun getSelectionListener(): PlaybackListener? = adapter

  override val floatingActionButton: FloatingActionButton?
    get() = null

  override fun setSafeLayoutManager(manager: SafeGridLayoutManager) {
    layoutManager = manager
  }

  override fun getLayoutManager(): GridLayoutManager? = layoutManager

  override fun getSpanState() = playbackState

  override fun setSelectionState(spanState: AdRecyclerInfo) {
    playbackState = spanState
  }

  /**
   * The contract methods below route back into the shared SelectionHost and GridScreen helpers,
   * passing this fragment so the helpers can use the getters and setters above.
   */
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
}
