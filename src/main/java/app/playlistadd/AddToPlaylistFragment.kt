/*
 * Shows a list of playlists so the user can pick one as the target for adding files. It gets an
 * AddToPlaylistViewModel through a holder kept in this fragment's ViewModelStore, binds itself as
 * that presenter's view and passes the presenter to the base controller. The fragment supplies the
 * recycler view, the floating action button, and the adapter that the base class creates and
 * stores.
 */
package app.playlistadd

import prirelor.gmmp.R
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.FabHost
import app.media.Playlist
import app.player3.ContextProvider
import app.playlistlist.PlaylistListState
import app.ui.presenter.BaseListController
import app.ui.presenter.SelectableAdapter
import app.viewbinding.bindView
import app.widgets.ListItem
import com.google.android.material.floatingactionbutton.FloatingActionButton

class AddToPlaylistFragment : BaseListController<Playlist, PlaylistListState, PlaylistAddViewHolder, AddToPlaylistViewModel>(), FabHost, ContextProvider {
    /**
     * Calls requireActivity(), so it throws IllegalStateException if the fragment is not attached
     * to an activity.
     */
    override fun getHostContext(): Context = requireActivity()

    /**
     * Written by the base controller through setSelectableAdapter and read back through
     * getSelectableAdapter; it stays null until then.
     */
    private var rowAdapter: SelectableAdapter<Playlist, PlaylistAddViewHolder>? = null
    override val recyclerView: RecyclerView by bindView(R.id.recyclerView)
    override val floatingActionButton: FloatingActionButton? by bindView(R.id.fab)

    override fun setupContent() {
        val factory = defaultViewModelProviderFactory
        val creationExtras = defaultViewModelCreationExtras
        // The holder lives in this fragment's viewModelStore, so the presenter is built only on
        // the first setup and reused on later setups.
        val holder = ViewModelProvider(viewModelStore, factory, creationExtras).get(AddToPlaylistViewModel.Factory::class.java)
        var presenter = holder.presenter
        if (presenter == null) {
            // Built with the application context, so the presenter holds no reference to the
            // activity.
            presenter = AddToPlaylistViewModel(requireActivity().applicationContext, arguments)
            holder.presenter = presenter
        }
        // Runs on every setup, including when the presenter was reused, so the presenter always
        // refers to the current fragment instance.
        presenter.setView(this)

        attachPresenter(presenter)
    }

    override fun createAdapter(columnCount: Int, entries: List<ListItem>): SelectableAdapter<Playlist, PlaylistAddViewHolder> {
        return PlaylistAddAdapter(requireContext(), columnCount, entries, lifecycle)
    }

    override fun getSelectableAdapter(): SelectableAdapter<Playlist, PlaylistAddViewHolder>? = rowAdapter

    override fun setSelectableAdapter(adapter: SelectableAdapter<Playlist, PlaylistAddViewHolder>?) {
        rowAdapter = adapter
    }

    override fun setFabIconRes(iconRes: Int) {
        floatingActionButton?.setImageResource(iconRes)
    }
}
