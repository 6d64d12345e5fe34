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
  override var adapter: SelectableAdapter<Playlist, PickerViewHolder>? = null
  override val activityContext: Context
    get() = requireActivity()

  override fun setupContent() {
    // Keyed by the Factory class, so the holder and its presenter are kept across fragment
    // recreation.
    val holder = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory,
        defaultViewModelCreationExtras)[PlaylistListViewModel.Factory::class]
    // Arguments are read only when the presenter is first created; later recreations reuse it.
    val viewModel = holder.presenter
        ?: PlaylistListViewModel(requireActivity().applicationContext, arguments).also { holder.presenter = it }
    viewModel.attachView(this)
    attachPresenter(viewModel)
  }

  override fun createAdapter(viewType: Int, filters: List<ListItem>)
      : SelectableAdapter<Playlist, PickerViewHolder> =
      SectionedGridAdapter(requireContext(), viewType, filters, true, 1)
}
