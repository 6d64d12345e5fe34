package app.galnetix

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.grid2.GridConstants
import app.grid2.GridSpanState
import app.smartplaylist.SmartPlaylist
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.ui.base.RecyclerSelectableAdapter
import app.ui.selection.SelectionAdapter
import app.viewbinding.bindView
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

/**
 * Shows smart playlists in a grid. The presenter is kept in a view model holder, so it outlives
 * the fragment's views.
 */
class GridFragment : BaseFragment<GridViewModel>(), SmartListView {
  private var layoutManager: SafeGridLayoutManager? = null
  private var adapter: SmartListAdapter? = null
  /**
   * copy() gives this fragment its own span state instead of sharing the default instance.
   */
  private var viewState: GridSpanState = GridConstants.defaultLayout.copy()

  override val recyclerView: RecyclerView by bindView(R.id.recyclerView)

  override fun setupContent() {
    val holder = ViewModelProvider(this)[GridViewModel.GridViewModelFactory::class.java]
    var presenter = holder.presenter

    // Reuse the presenter kept by the view model across configuration changes
    if (presenter == null) {
      // The presenter may outlive this activity, so it gets the application context.
      presenter = GridViewModel(requireActivity().applicationContext, arguments)
      holder.presenter = presenter
    }

    presenter.attachView(this)
    attachPresenter(holder.presenter)
  }

  override fun getRecyclerAdapter(): RecyclerView.Adapter<*>? = adapter

  override fun getSelectionAdapter(): SelectionAdapter? = adapter

  override fun insertItems(
    viewMode: Int,
    events: List<ListItem>?
  ) {
    val adapter = this.adapter

    // The adapter is built only on the first insert. Later calls rebind the existing adapter.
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
    adapter?.updateList(viewMode, items)
  }

  override fun clearItems() {
    setupAdapter(presenter, adapter, false)
    // Rebinds first, then empties the list through the differ. Nothing is cleared if no adapter
    // exists yet.
    adapter?.differ?.submitList(emptyList())
  }

  override fun submitItems(list: List<SmartPlaylist>) {
    // The count is updated even when there is no adapter and the list itself is dropped.
    updateItemCount(list.size)
    adapter?.differ?.submitList(list)
  }

  fun setupAdapter(
    presenter: BasePresenter<*>?,
    adapter: RecyclerSelectableAdapter<*>?,
    notify: Boolean
  ) {
    bindPagedAdapterWithSwap(presenter, adapter, notify, null)
  }

  override fun setLayoutManager(layoutManager: SafeGridLayoutManager) {
    this.layoutManager = layoutManager
  }

  override fun getLayoutManagerOrNull(): GridLayoutManager? = layoutManager

  override fun getSpanState() = viewState

  override fun setSpanState(state: GridSpanState) {
    viewState = state
  }
}
