/*
 * Shows the playlist list: setupContent obtains a PlaylistListViewModel through a Factory holder,
 * binds this fragment as its view and attaches it, while the base controller builds rows through
 * createAdapter and tracks the current adapter with the get/set pair.
 */
package app.playlistlist

import app.media.Playlist
import app.ui.presenter.BaseListController
import app.player3.ContextProvider
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import prirelor.gmmp.R
import app.grid2.SectionedGridAdapter
import app.ui.presenter.SelectableAdapter
import app.viewbinding.bindView
import app.widgets.ListItem

class PlaylistListFragment : BaseListController<Playlist, PlaylistListState, PickerViewHolder, PlaylistListViewModel>(),
    ContextProvider {
  override val recyclerView: RecyclerView by bindView(R.id.recycler_view)
  /**
   * Null until the base controller calls setSelectableAdapter.
   */
  private var rowAdapter: SelectableAdapter<Playlist, PickerViewHolder>? = null
  override fun getHostContext(): Context = requireActivity()

  override fun setupContent() {
    val holder = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory,
        defaultViewModelCreationExtras)[PlaylistListViewModel.Factory::class.java]
    // The holder comes from the fragment's ViewModelStore and survives recreation, so an existing
    // presenter is reused; a new one gets the application context, which outlives the activity.
    val viewModel = holder.presenter
        ?: PlaylistListViewModel(requireActivity().applicationContext, arguments).also { holder.presenter = it }
    viewModel.setView(this)
    attachPresenter(viewModel)
  }

  override fun createAdapter(viewType: Int, filters: List<ListItem>)
      : SelectableAdapter<Playlist, PickerViewHolder> =
      PlaylistAdapter(requireContext(), viewType, filters)

  override fun getSelectableAdapter(): SelectableAdapter<Playlist, PickerViewHolder>? = rowAdapter

  override fun setSelectableAdapter(adapter: SelectableAdapter<Playlist, PickerViewHolder>?) {
    rowAdapter = adapter
  }
}
