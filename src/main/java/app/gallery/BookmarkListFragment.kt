/*
 * Shows the bookmarked-tracks list in a RecyclerView and connects it to a BookmarkPresenter kept
 * in a view model. The presenter therefore outlives view recreation, while the fragment
 * re-attaches itself as its view each time. The base list controller creates adapters through
 * createAdapter and stores them through setSelectableAdapter. Selection calls reach the adapter
 * only when it is also the selection-capable adapter type.
 */
package app.gallery

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.media.FullTrack
import app.player3.ContextProvider
import app.selection.PathLoader
import app.selection.SelectableAdapter as SelectionAdapter
import app.ui.presenter.BaseListController
import app.ui.presenter.SelectableAdapter
import app.viewbinding.bindView
import app.widgets.ListItem
import prirelor.gmmp.R

open class BookmarkListFragment : BaseListController<FullTrack, BookmarkListState, AlbumArtViewHolder, BookmarkPresenter>(), PathLoader, ContextProvider {

    override val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    private var adapter: SelectableAdapter<FullTrack, AlbumArtViewHolder>? = null

    override fun setupContent() {
        val viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)
            .get(BookmarkPresenter.BookmarkViewModelKey::class.java)
        // The presenter is built once per view model from the application context and the fragment
        // arguments. Later calls reuse it and only rebind the view.
        var presenter = viewModel.presenter
        if (presenter == null) {
            presenter = BookmarkPresenter(requireActivity().applicationContext, arguments)
            viewModel.presenter = presenter
        }
        presenter.setView(this)

        attachPresenter(viewModel.presenter)
    }

    override fun onClose() {
        getSelectionAdapter()?.clearSelection()
    }

    fun getSelectionAdapter(): SelectionAdapter? {
        // Returns null when the stored adapter is not the selection type, which makes onClose and
        // onItemChanged do nothing.
        return adapter as? SelectionAdapter
    }

    override fun onItemChanged(position: Int) {
        getSelectionAdapter()?.select(position)
    }

    override fun getHostContext(): Context {
        return requireContext()
    }

    override fun createAdapter(layout: Int, items: List<ListItem>): SelectableAdapter<FullTrack, AlbumArtViewHolder> {
        return GlideImageAdapter(requireContext(), lifecycle, layout, items)
    }

    override fun getSelectableAdapter(): SelectableAdapter<FullTrack, AlbumArtViewHolder>? = adapter

    override fun setSelectableAdapter(listAdapter: SelectableAdapter<FullTrack, AlbumArtViewHolder>?) {
        adapter = listAdapter
    }
}
