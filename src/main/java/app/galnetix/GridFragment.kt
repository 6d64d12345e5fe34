/*
 * Shows smart playlists in a grid, driven by a presenter that outlives the fragment. setupContent
 * fetches a holder through ViewModelProvider, builds the presenter only when the holder has none,
 * and attaches it. The presenter then pushes data back through insertItems, updateItems,
 * submitItems and clearItems. The first insertItems builds the adapter, which also serves as the
 * selection listener; later calls reuse it. Span, layout, selection and stream work go to the
 * shared GridScreen and SelectionHost helpers, which read this fragment's layoutManager and
 * viewState through the getters.
 */
package app.galnetix

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.grid2.GridConstants
import android.content.Context
import app.grid.GridScreen
import app.grid2.AdRecyclerInfo as GridSpanState
import app.player3.PlaylistController
import app.rx.subjects.MulticastSubject
import app.ui.base.ListSelectableAdapter
import app.smartplaylist.SmartPlaylist
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.ui.base.SelectionHost
import app.ui.base.RecyclerSelectableAdapter
import app.player3.PlaybackListener as SelectionAdapter
import app.viewbinding.bindView
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

class GridFragment : BaseFragment<GridViewModel>(), SmartListView {
  /**
   * Stays null until a helper hands one in through setSafeLayoutManager, so getLayoutManager can
   * return null early in the fragment's life.
   */
  private var layoutManager: SafeGridLayoutManager? = null
  private var adapter: SmartListAdapter? = null
  /**
   * Starts as a separate copy of the shared default layout, not the default object itself;
   * setSelectionState replaces it later.
   */
  private var viewState: GridSpanState = GridConstants.defaultLayout.copy()

  override val recyclerView: RecyclerView by bindView(R.id.recyclerView)

  override fun setupContent() {
    val holder = ViewModelProvider(this)[GridViewModel.GridViewModelFactory::class.java]
    var presenter = holder.presenter

    // Reuse the presenter kept by the view model across configuration changes
    if (presenter == null) {
      presenter = GridViewModel(requireActivity().applicationContext, arguments)
      holder.presenter = presenter
    }

    // The view is set on the presenter before it is attached, whether the presenter was just built
    // or reused from the holder.
    presenter.setView(this)
    attachPresenter(holder.presenter)
  }

  override fun getAdapter(): RecyclerView.Adapter<*>? = adapter

  override fun getSelectionListener(): SelectionAdapter? = adapter

  override fun insertItems(
    viewMode: Int,
    events: List<ListItem>?
  ) {
    val adapter = this.adapter

    // The adapter is built only on the first call, with stable ids and the list passed in. On
    // later calls the existing adapter is rebound with no event relay, and the new list is not
    // handed to it here.
    if (adapter == null) {
      val items = events
      val pagerAdapter = SmartListAdapter(requireContext(), items, viewMode)
      pagerAdapter.setHasStableIds(true)
      this.adapter = pagerAdapter

      setupAdapter(presenter, pagerAdapter, false)
    } else {
      bindPagedAdapter(presenter, adapter, null)
    }
  }

  override fun updateItems(
    viewMode: Int,
    items: List<ListItem>
  ) {
    // Does nothing while no adapter exists.
    adapter?.let { PlaylistController.PlaylistHelper.updateList(it, viewMode, items) }
  }

  override fun clearItems() {
    // The adapter is rebound before its differ receives an empty list; with no adapter, the safe
    // call skips the submit.
    setupAdapter(presenter, adapter, false)
    adapter?.differ?.submitList(emptyList())
  }

  override fun submitItems(list: List<SmartPlaylist>) {
    // Spans are recalculated from the number of playlists before the list is submitted, so three
    // playlists pass 3 to the span helper.
    setSpanCount(list.size)
    adapter?.differ?.submitList(list)
  }

  fun setupAdapter(
    presenter: BasePresenter<*>?,
    adapter: RecyclerSelectableAdapter<*>?,
    notify: Boolean
  ) {
    // Binding goes through the helper's swapping path with no event relay; notify is passed
    // through unchanged.
    GridScreen.GridScreenHelper.bindPagedAdapterWithSwap(this, presenter, adapter, notify, null)
  }

  override fun setSafeLayoutManager(layoutManager: SafeGridLayoutManager) {
    this.layoutManager = layoutManager
  }

  /**
   * Exposes the stored SafeGridLayoutManager as a plain GridLayoutManager.
   */
  override fun getLayoutManager(): GridLayoutManager? = layoutManager

  override fun getSpanState() = viewState

  override fun setSelectionState(state: GridSpanState) {
    viewState = state
  }

  // The rest of the grid screen and selection host: the shared grid helpers do the work.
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
