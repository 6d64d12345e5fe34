/*
 * Hosts the album artist list screen on top of BaseListController. setupContent fetches a
 * PresenterFactory from the fragment's ViewModelStore and builds a ZenneTraPresenter only when the
 * factory holds none. It then points the presenter at this fragment and attaches it. The adapter
 * made in createAdapter is stored and returned through the set and get overrides.
 */
package albumartist

import prirelor.gmmp.R
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.ui.presenter.BaseListController
import app.ui.presenter.SelectableAdapter
import app.media.Podcast
import app.scroll.DelegatingScrollListener as PreloadScrollListener
import app.viewbinding.bindView
import app.widgets.ListItem

open class ZenneTraFragment : BaseListController<Podcast, ZenneTraState, AlbumArtistViewHolder, ZenneTraPresenter>() {
    private val recyclerViewDelegate by bindView<RecyclerView>(R.id.recycler_view)
    private var adapter: SelectableAdapter<Podcast, AlbumArtistViewHolder>? = null

    final override fun setupContent() {
        val factory = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)[ZenneTraPresenter.PresenterFactory::class.java]
        // The factory is a ViewModel, so the presenter stored in it outlives fragment recreation
        // and is built only once. Missing arguments become an empty Bundle.
        if (factory.presenter == null) {
            factory.presenter = ZenneTraPresenter(requireActivity().applicationContext, arguments ?: Bundle())
        }
        (factory.presenter as ZenneTraPresenter).setView(this)
        attachPresenter(factory.presenter)
    }

    final override val recyclerView: RecyclerView get() {
        return recyclerViewDelegate
    }

    final override fun setSelectableAdapter(adapter: SelectableAdapter<Podcast, AlbumArtistViewHolder>?) {
        this.adapter = adapter
    }

    final override fun getSelectableAdapter(): SelectableAdapter<Podcast, AlbumArtistViewHolder>? {
        return adapter
    }

    final override fun createAdapter(viewMode: Int, items: List<ListItem>): SelectableAdapter<Podcast, AlbumArtistViewHolder> {
        val adapter = AlbumArtistAdapter(requireContext(), lifecycle, viewMode, items)
        // Each createAdapter call adds another Glide preload scroll listener to the recycler. The
        // listener is tied to this fragment's Glide and uses the adapter's span lookup.
        recyclerView.addOnScrollListener(PreloadScrollListener(Glide.with(this), adapter, adapter.spanLookup))
        return adapter
    }
}
