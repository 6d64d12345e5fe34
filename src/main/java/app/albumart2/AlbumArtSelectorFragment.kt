/*
 * Shows the album-art grid and connects it to its presenter. On setup, the fragment reuses a
 * presenter kept in a ViewModel, so the presenter survives the fragment being recreated. If none
 * is kept, it builds a TrackAlbumArtSelector when the arguments carry a track uri, or an
 * AlbumArtSelectorView otherwise, and stores it. The base grid asks createAdapter for an adapter
 * and hands it back through setSectionAdapter, which keeps it for getSectionAdapter.
 */
package app.albumart2

import prirelor.gmmp.R
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.list.BaseGridFragment
import app.list.SelectableSectionAdapter
import app.media.AlbumArt
import app.viewbinding.bindFragmentView
import app.widgets.ListItem

class AlbumArtSelectorFragment : BaseGridFragment<AlbumArt, AlbumArtSelector, AlbumArtViewHolder, AlbumArtSelectorView>() {
    private var adapter: SelectableSectionAdapter<AlbumArt, AlbumArtViewHolder>? = null
    private val recyclerViewBinding = bindFragmentView<AlbumArtSelectorFragment, RecyclerView>(R.id.recycler_view)

    override fun setupContent() {
        // The ViewModel outlives this fragment instance, so a stored presenter is reused instead
        // of reloading its state.
        val viewModel = ViewModelProvider(this)[AlbumArtSelectorView.Companion::class.java]
        var current = viewModel.presenter
        if (current == null) {
            val args = arguments
            // A track uri in the arguments selects the per-track variant
            current = if (args != null && args.containsKey("track_uri")) {
                // args is already known non-null here, so the empty Bundle fallback never applies.
                TrackAlbumArtSelector(requireActivity().applicationContext, arguments ?: Bundle())
            } else {
                AlbumArtSelectorView(requireActivity().applicationContext, arguments ?: Bundle())
            }
            viewModel.presenter = current
        }
        // The presenter is rebound on every setup because each fragment instance is a new view.
        current.setView(this)
        attachPresenter(viewModel.presenter)
    }

    override fun setSectionAdapter(newAdapter: SelectableSectionAdapter<AlbumArt, AlbumArtViewHolder>?) {
        adapter = newAdapter
    }

    override fun createAdapter(mode: Int, list: MutableList<ListItem>): SelectableSectionAdapter<AlbumArt, AlbumArtViewHolder> {
        // Passes the presenter's source release, or null if no presenter is attached yet.
        return AlbumArtAdapter(requireContext(), mode, list, presenter?.state?.source)
    }

    override fun getSectionAdapter(): SelectableSectionAdapter<AlbumArt, AlbumArtViewHolder>? {
        return adapter
    }

    override val recyclerView: RecyclerView
        get() = recyclerViewBinding.get(this, ::recyclerView)
}
