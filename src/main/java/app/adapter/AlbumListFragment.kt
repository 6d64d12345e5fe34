/*
 * Shows releases in the album grid. It fetches a presenter kept in the fragment's view-model
 * store, or creates one from the application context and the fragment arguments. It then hands
 * itself to that presenter as the view and builds image adapters when asked. The base list
 * controller calls setupContent and createAdapter, and this class only stores the current adapter
 * through the get/set pair.
 */
package app.adapter

import prirelor.gmmp.R
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.media.Release
import app.scroll.DelegatingScrollListener
import app.ui.presenter.BaseListController
import app.ui.presenter.SelectableAdapter
import app.viewbinding.ViewBindings
import app.widgets.ListItem
import com.bumptech.glide.Glide

open class AlbumListFragment : BaseListController<Release, AlbumListState, AlbumViewHolder, AlbumListPresenter>() {
    private var currentAdapter: SelectableAdapter<Release, AlbumViewHolder>? = null

    final override val recyclerView: RecyclerView by ViewBindings.bindFragmentView(this, R.id.albumgrid)

    final override fun setupContent() {
        val factory = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )[AlbumListPresenter.AlbumListPresenterFactory::class.java]
        // The factory view model outlives fragment recreation, so a presenter is built only on the
        // first call. Later calls reuse it and only rebind it to this fragment instance through
        // setView.
        var presenter = factory.presenter
        if (presenter == null) {
            presenter = AlbumListPresenter(
                requireActivity().applicationContext,
                arguments ?: Bundle()
            )
            factory.presenter = presenter
        }
        presenter.setView(this)
        attachPresenter(factory.presenter)
    }

    final override fun getSelectableAdapter(): SelectableAdapter<Release, AlbumViewHolder>? =
        currentAdapter

    final override fun setSelectableAdapter(value: SelectableAdapter<Release, AlbumViewHolder>?) {
            currentAdapter = value
        }

    final override fun createAdapter(viewMode: Int, list: List<ListItem>): SelectableAdapter<Release, AlbumViewHolder> {
        // Each new adapter also gets a scroll listener added to the same RecyclerView, built from
        // this fragment's Glide request manager, the adapter and the adapter's cache.
        val adapter = ImageAdapter(requireContext(), lifecycle, viewMode, list)
        recyclerView.addOnScrollListener(
            DelegatingScrollListener(
                Glide.with(this),
                adapter,
                adapter.cache
            )
        )
        return adapter
    }
}
