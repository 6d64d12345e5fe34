/*
 * Shows a selectable list of folders in a grid-backed RecyclerView and acts as the
 * FolderBrowserView for FolderSelectViewModel. setupContent fetches or creates the presenter
 * through a ViewModel holder, points it at this fragment and attaches it. The presenter then
 * pushes folder lists into showFolders, which builds the TrackListAdapter once and afterwards only
 * submits new lists to it. Layout manager and span state are plain fields set and read through the
 * view interface. Span, fast-scroll and stream work is handed to GridScreenHelper with this
 * fragment as the target.
 */
package app.storage2

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.folderbrowser.TrackListAdapter
import app.grid.GridScreen.GridScreenHelper
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.menu.ScrollableView
import app.rx.subjects.MulticastSubject
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.ui.base.ListSelectableAdapter
import app.ui.base.RecyclerSelectableAdapter
import app.events.EventSubscriber.EventSubscriberRegistry
import app.files.LocalFile as TrackList
import app.widgets.ListItem as Reference
import app.viewbinding.bindView
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

class FolderSelectFragment : BaseFragment<FolderSelectViewModel>(), FolderBrowserView {

  /**
   * Null until setSafeLayoutManager runs; getLayoutManager exposes it as a plain
   * GridLayoutManager.
   */
  private var layoutManager: SafeGridLayoutManager? = null

  private var spanState: AdRecyclerInfo = GridConstants.defaultLayout.copy()

  /**
   * Null until the first showFolders call, so getAdapter returns null and refreshView does nothing
   * before folders arrive.
   */
  private var adapter: TrackListAdapter? = null

  override val toolbar: Toolbar by bindView(R.id.toolbar)

  override val recyclerView: RecyclerView by bindView(R.id.recycler)

  override fun getSpanState(): AdRecyclerInfo {
    return spanState
  }

  override fun getLayoutManager(): GridLayoutManager? {
    return layoutManager
  }

  override fun refreshView() {
    adapter?.let {
      bindPagedAdapter(presenter, it, null)
    }
  }

  fun getContentView(): View? = toolbar

  override fun getAdapter(): RecyclerView.Adapter<*>? {
    return adapter
  }

  override fun setSelectionState(spanState: AdRecyclerInfo) {
    this.spanState = spanState
  }

  override fun setupContent() {
    // The presenter is kept on a ViewModel scoped to this fragment, so a recreated fragment reuses
    // the existing presenter and its state instead of building a new one.
    val holder = ViewModelProvider(this)[FolderSelectViewModel.Factory::class.java]
    var folderPresenter = holder.presenter
    if (folderPresenter == null) {
      // Built with the application context. A missing arguments bundle becomes an empty one, which
      // gives the state an empty preference key and no default folders.
      folderPresenter = FolderSelectViewModel(requireActivity().applicationContext, arguments ?: Bundle())
      holder.presenter = folderPresenter
    }
    // Runs on every call, including when the presenter is reused, so the presenter always refers
    // to the current fragment.
    folderPresenter.setView(this)
    attachPresenter(holder.presenter)
  }

  fun onMessage(message: Any) {
    EventSubscriberRegistry.dispatch(message)
  }

  override fun setSpanCount(count: Int) {
    GridScreenHelper.updateSpanState(this, count)
  }

  override fun setFastScrollEnabled(enabled: Boolean) {
    GridScreenHelper.applyThumbEnabled(this, enabled)
  }

  override fun showFolders(folders: ArrayList<TrackList>, selectedTracks: ArrayList<Reference>) {
    var adapter = adapter
    if (adapter == null) {
      adapter = TrackListAdapter(requireContext(), selectedTracks, 0)
      // Must happen before the adapter is bound below, because RecyclerView throws if stable ids
      // are changed after observers are registered.
      adapter.setHasStableIds(true)
      adapter.asyncDiffer.submitList(folders)
      this.adapter = adapter
      GridScreenHelper.bindPagedAdapterWithSwap(this, presenter, adapter, false, null)
    } else {
      // Later calls keep the same adapter and let the async differ compute changes against the
      // previous list.
      adapter.asyncDiffer.submitList(folders)
    }
  }

  override fun setSafeLayoutManager(layoutManager: SafeGridLayoutManager) {
    this.layoutManager = layoutManager
  }

  override fun storeSpanCount(count: Int) {
    GridScreenHelper.changeSpanCount(this, count)
  }

  override fun attachMenuHost(presenter: BasePresenter<*>, showSelection: Boolean, selectionReset: Boolean) {
    super.attachMenuHost(presenter, showSelection, selectionReset)
  }

  override fun applySpanCount(count: Int, activity: Context) {
    GridScreenHelper.setupRecyclerView(this, activity, count)
  }

  override fun clearLayoutState() {
    GridScreenHelper.completeStreams(this)
  }

  fun isMultiSelect(): Boolean {
    return false
  }

  fun isLoading(): Boolean {
    return false
  }

  override fun bindPagedAdapter(presenter: BasePresenter<*>?, dataHolder: RecyclerSelectableAdapter<*>?, adapter2: MulticastSubject?) {
    GridScreenHelper.subscribePagedStreams(this, presenter, dataHolder, adapter2)
  }

  override fun setListAdapter(presenter: BasePresenter<*>?, adapter: ListSelectableAdapter<*, *>?) {
    GridScreenHelper.subscribeStreams(this, presenter, adapter, null)
  }

  fun getToolbarView(): View? {
    return toolbar
  }
}
