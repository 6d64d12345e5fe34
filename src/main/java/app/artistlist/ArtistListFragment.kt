/*
 * Hosts the artist list on a RecyclerView and hands the work to an ArtistListPresenter that is
 * kept in a ViewModel, so the presenter outlives a recreated fragment. setupContent fetches or
 * creates that presenter, points it back at this fragment and attaches it. The base controller
 * then asks createAdapter for adapters and keeps them through the getter and setter pair.
 */
package app.artistlist

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.media.Episode
import app.ui.presenter.BaseListController
import app.ui.presenter.SelectableAdapter
import app.viewbinding.bindView
import app.scroll.DelegatingScrollListener
import app.widgets.ListItem
import com.bumptech.glide.Glide
import prirelor.gmmp.R

open class ArtistListFragment : BaseListController<Episode, ArtistListState, ArtistViewHolder, ArtistListPresenter>() {

  final override val recyclerView: RecyclerView by bindView(R.id.recycler_view)

  /**
   * Filled by the base controller through setSelectableAdapter; it stays null until one is set.
   */
  private var adapter: SelectableAdapter<Episode, ArtistViewHolder>? = null

  final override fun getSelectableAdapter(): SelectableAdapter<Episode, ArtistViewHolder>? = adapter

  final override fun setSelectableAdapter(adapter: SelectableAdapter<Episode, ArtistViewHolder>?) {
    this.adapter = adapter
  }

  final override fun setupContent() {
    val viewModel =
        ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)[
            ArtistListPresenter.PresenterHolder::class.java]
    (viewModel.presenter
            ?: ArtistListPresenter(requireActivity().applicationContext, arguments ?: Bundle()).also {
              viewModel.presenter = it
            })
        .setView(this)
    attachPresenter(viewModel.presenter)
  }

  final override fun createAdapter(viewMode: Int, data: List<ListItem>): SelectableAdapter<Episode, ArtistViewHolder> {
    val adapter = ImagePreloadAdapter(requireContext(), lifecycle, viewMode, data)
    // The listener gets Glide, the adapter and its imageViews, and a new one is added to
    // recyclerView on each createAdapter call.
    recyclerView.addOnScrollListener(DelegatingScrollListener(Glide.with(this), adapter, adapter.imageViews))
    return adapter
  }
}
