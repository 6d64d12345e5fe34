/*
 * Hosts the filtered track grid. setupContent gets a TrackListPresenter from a
 * TrackListPresenter.Factory ViewModel, or creates one, so the presenter outlives configuration
 * changes, and then binds this fragment as its view. The base class builds the selectable adapter
 * through createAdapter and keeps it through the section adapter accessors. Close and item-change
 * callbacks act on selection through that adapter.
 */
package app.tracklist

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.gallery2.TrackViewHolder
import app.list.BaseGridFragment
import app.list.SelectableSectionAdapter
import app.media.Track2
import app.player3.ContextProvider
import app.selection.PathLoader
import app.viewbinding.bindView
import app.widgets.ListItem
import prirelor.gmmp.R

class TrackListFragment : BaseGridFragment<Track2, TrackListState, TrackViewHolder, TrackListPresenter>(), PathLoader, ContextProvider {
    private var sectionAdapter: SelectableSectionAdapter<Track2, TrackViewHolder>? = null
    override fun getSectionAdapter(): SelectableSectionAdapter<Track2, TrackViewHolder>? = sectionAdapter
    override fun setSectionAdapter(adapter: SelectableSectionAdapter<Track2, TrackViewHolder>?) {
        sectionAdapter = adapter
    }
    override val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    override fun getHostContext(): Context = requireContext()

    /**
     * Starts with selectedPosition at -1, so no row shows as selected until onItemChanged selects
     * one.
     */
    override fun createAdapter(i1: Int, list: MutableList<ListItem>): SelectableSectionAdapter<Track2, TrackViewHolder> = requireContext().let {
        SelectableTrackAdapter(i1, it, list, true).also { selectableSectionAdapter ->
            selectableSectionAdapter.selectedPosition = -1
        }
    }

    /**
     * Returns null when no adapter is set yet or the adapter is not a SelectableAdapter, and the
     * callers below then do nothing.
     */
    fun getFilterPresenter(): app.selection.SelectableAdapter? {
        return sectionAdapter as? app.selection.SelectableAdapter
    }

    override fun setupContent() {
        val factory = defaultViewModelProviderFactory
        val creationExtras = defaultViewModelCreationExtras
        // The key follows ViewModelProvider's default key pattern, so this lookup returns the same
        // Factory instance the default provider would give for this class.
        val simpleName = TrackListPresenter.Factory::class.qualifiedName
        requireNotNull(simpleName) { "Local and anonymous classes can not be ViewModels" }
        val factoryModel = ViewModelProvider(
            viewModelStore,
            factory,
            creationExtras
        ).get("androidx.lifecycle.ViewModelProvider.DefaultKey:$simpleName", TrackListPresenter.Factory::class.java)
        var presenter = factoryModel.presenter
        // Only the first call for a ViewModel store creates a presenter; later calls, such as
        // after rotation, reuse the stored one with its loaded state.
        if (presenter == null) {
            presenter = TrackListPresenter(requireActivity().applicationContext, arguments ?: Bundle())
            factoryModel.presenter = presenter
        }
        presenter.setView(this)
        attachPresenter(presenter)
    }

    override fun onClose() {
        getFilterPresenter()?.clearSelection()
    }

    override fun onItemChanged(position: Int) {
        getFilterPresenter()?.select(position)
    }
}
