package app.playlist

import app.ui.base.BaseFragment
import app.ui.base.RecyclerSelectableAdapter
import app.ui.base.SelectionHost
import app.ui.base.ListSelectableAdapter
import handlers.DragAdapter
import files.FileItem
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.viewbinding.bindView
import app.widgets.ListItem
import app.device.DeviceInfo
import tablet.TabletPresenter
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.u
import com.google.android.material.appbar.AppBarLayout
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import android.content.Context
import android.os.Bundle
import android.view.View

class PlaylistDetailsFragment : BaseFragment<PlaylistDetailsPresenter>(), PlaylistView, SelectionHost {
  override val recyclerView: RecyclerView by bindView(R.id.recyclerView)
  /**
   * Copied so that changes on this fragment never alter the shared default.
   */
  override var playbackState: AdRecyclerInfo = GridConstants.defaultLayout.copy()
  override val toolbar: Toolbar by bindView(R.id.toolbar)
  private val appBarLayout: AppBarLayout by bindView(R.id.appBarLayout)
  override val mainStatusBar: View by bindView(R.id.mainStatusBar)
  val progressBar: MaterialProgressBar by bindView(R.id.progressBar)
  private var adapter: QueueAdapter? = null

  override var layoutManager: SafeGridLayoutManager? = null

  override var itemDecoration: u? = null

  override val recyclerAdapter: RecyclerView.Adapter<*>?
    get() = adapter

  override val selectableAdapter: RecyclerSelectableAdapter?
    get() = adapter

  val listAdapter: ListSelectableAdapter?
    get() = adapter

  override val titleView: View
    get() = toolbar

  override val toolbarView: View
    get() = toolbar

  override fun getViewContext(): Context {
    return requireContext()
  }

  /**
   * This screen never collapses its toolbar and never shows a filter.
   */
  override fun isCollapsible(): Boolean {
    return false
  }

  override fun isFilterVisible(): Boolean {
    return false
  }

  /**
   * The presenter lives in the ViewModel, so it is built only when none is stored yet. On tablets
   * that is a TabletPresenter. Missing arguments become an empty Bundle. The view is attached on
   * every call so a recreated fragment rebinds to the kept presenter.
   */
  override fun initPresenter() {
    val viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory,
        defaultViewModelCreationExtras)[PlaylistDetailsPresenter.ViewModel::class.java]
    var presenter = viewModel.presenter
    if (presenter == null) {
      presenter = if (DeviceInfo.isTablet()) {
        TabletPresenter(requireActivity().applicationContext, arguments ?: Bundle())
      } else {
        PlaylistDetailsPresenter(requireActivity().applicationContext, arguments ?: Bundle())
      }
      viewModel.presenter = presenter
    }
    presenter.attachView(this)
    bindPresenter(viewModel.presenter)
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
   * The item count is set before the adapter gets the entries.
   */
  override fun submitList(list: C0.E_2<FileItem>) {
    setItemCount(list.t.f())
    adapter?.setEntries(list)
  }

  override fun updateRange(viewMode: Int, columnCount: Int, items: List<ListItem>) {
    setColumnCount(columnCount)
    adapter?.updateMetadata(viewMode, items)
  }

  /**
   * The first call builds the adapter with stable ids and sets up the list. Later calls reuse the
   * existing adapter, and viewMode and items are then ignored.
   */
  override fun insertGroup(viewMode: Int, items: List<ListItem>?) {
    val current = adapter
    if (current == null) {
      val newAdapter = QueueAdapter(requireContext(), items, viewMode)
      newAdapter.setHasStableIds(true)
      adapter = newAdapter
      setupRecyclerView(presenter, newAdapter)
      return
    }
    restoreAdapter(presenter, current)
  }

  override fun refresh() {
    setupRecyclerView(presenter, adapter)
  }

  /**
   * Does nothing until an adapter exists. The adapter is always a QueueAdapter here.
   */
  override fun onItemSelected(position: Int) {
    val current = listAdapter
    if (current != null) {
      (current as QueueAdapter).toggleSelection(position)
    }
  }

  override fun onSelectionCleared() {
    val current = listAdapter
    if (current != null) {
      (current as QueueAdapter).clearSelection()
    }
  }

  /**
   * Does nothing when no adapter is set.
   */
  override fun moveItem(from: Int, to: Int) {
    val dragAdapter = recyclerAdapter as DragAdapter?
    dragAdapter?.moveItem(from, to)
  }
}
