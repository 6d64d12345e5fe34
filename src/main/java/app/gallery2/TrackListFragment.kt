/*
 * Shows a list of Track2 items in the RecyclerView bound to R.id.text and lets a
 * TrackListViewModel drive it. setupContent fetches the presenter from a view-model holder,
 * creating it only on first use so it outlives recreation of the fragment. It then gives the
 * presenter this fragment as its view and attaches it. The stored selectable adapter is the shared
 * state. onItemChanged and onClose pass selection changes to that adapter only when it also
 * implements the selection listener type, and do nothing otherwise.
 */
package app.gallery2


import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.media.Track2
import app.player3.ContextProvider
import app.selection.PathLoader
import app.selection.SelectableAdapter as SelectionListener
import app.ui.presenter.BaseListController
import app.ui.presenter.SelectableAdapter
import app.viewbinding.bindView
import app.widgets.ListItem

open class TrackListFragment() : BaseListController<Track2, TrackListState, TrackViewHolder, TrackListViewModel>(),
    PathLoader, ContextProvider {

    /**
     * Read and written only through the getter and setter below; while it is null, onItemChanged
     * and onClose do nothing.
     */
    private var selectableAdapter: SelectableAdapter<Track2, TrackViewHolder>? = null
    override fun getSelectableAdapter(): SelectableAdapter<Track2, TrackViewHolder>? = selectableAdapter
    override fun setSelectableAdapter(adapter: SelectableAdapter<Track2, TrackViewHolder>?) {
        selectableAdapter = adapter
    }

    final override val recyclerView: RecyclerView by bindView(R.id.text)

    final override fun setupContent() {
        // The presenter survives configuration changes inside the holder view model
        val holder = ViewModelProvider(this)[TrackListViewModel.ViewModelFactory::class.java]
        var presenter = holder.presenter
        // On first setup the holder is empty, so a presenter is built from the application
        // context, which keeps the held presenter free of any activity reference; missing fragment
        // arguments become an empty Bundle.
        if (presenter == null) {
            presenter = TrackListViewModel(this.requireActivity().applicationContext, this.arguments ?: Bundle())
            holder.presenter = presenter
        }

        // Runs on every setup, including when the presenter was reused, so a kept presenter always
        // points at the current fragment instance.
        presenter.setView(this)

        attachPresenter(holder.presenter)
    }

    final override fun createAdapter(
        viewMode: Int,
        list: List<ListItem>
    ): SelectableAdapter<Track2, TrackViewHolder> {
        return ImageAdapter(this.requireContext(), this.lifecycle, viewMode, list)
    }

    /**
     * Returns the current adapter only if it also implements the imported selection listener type,
     * otherwise null.
     */
    fun getAdapterSelectionListener(): SelectionListener? {
        val adapter = selectableAdapter
        return if (adapter is SelectionListener) {
            adapter
        } else {
            null
        }
    }

    final override fun getHostContext(): Context {
        // requireContext throws IllegalStateException if the fragment is not attached.
        return requireContext()
    }

    final override fun onItemChanged(position: Int) {
        getAdapterSelectionListener()?.select(position)
    }

    final override fun onClose() {
        getAdapterSelectionListener()?.clearSelection()
    }
}
