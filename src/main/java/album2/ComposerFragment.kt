/*
 * Sets up the composer list screen on top of BaseListController. setupContent takes a
 * ComposerViewModel from a holder in the fragment's ViewModel store, creating one only when the
 * holder is empty. It then points that presenter at this fragment and attaches it. createAdapter
 * supplies a MetadataListAdapter, which the base controller stores and reads back through the
 * adapter getter and setter.
 */
package album2

import adapters.MetadataListAdapter
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.viewbinding.ViewBindings
import app.media.Folder
import app.ui.presenter.BaseListController
import app.ui.presenter.SelectableAdapter
import app.widgets.ListItem
import prirelor.gmmp.R

open class ComposerFragment : BaseListController<Folder, ComposerState, AlbumViewHolder, ComposerViewModel>() {

    /**
     * The adapter the base controller creates; it stays null until setSelectableAdapter is called.
     */
    private var adapter: SelectableAdapter<Folder, AlbumViewHolder>? = null

    final override fun getSelectableAdapter(): SelectableAdapter<Folder, AlbumViewHolder>? = adapter

    final override fun setSelectableAdapter(adapter: SelectableAdapter<Folder, AlbumViewHolder>?) {
        this.adapter = adapter
    }

    final override val recyclerView: RecyclerView by ViewBindings.bindView(this, R.id.recyclerView)

    final override fun setupContent() {
        // The holder comes from this fragment's viewModelStore, so a presenter created on an
        // earlier setup is reused instead of rebuilt.
        val holder = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)[ComposerViewModel.PresenterHolder::class.java]
        if (holder.presenter == null) {
            // Missing fragment arguments become an empty Bundle, so the presenter always receives
            // a non-null bundle.
            holder.presenter = ComposerViewModel(requireActivity().applicationContext, arguments ?: Bundle())
        }
        (holder.presenter as ComposerViewModel).setView(this)
        // setView runs before attachPresenter on every setup, so a reused presenter is pointed at
        // the current fragment before it is attached.
        attachPresenter(holder.presenter)
    }

    final override fun createAdapter(layout: Int, items: List<ListItem>): SelectableAdapter<Folder, AlbumViewHolder>? {
        val context = requireContext()
        lifecycle
        return MetadataListAdapter(context, layout, items, true, 1)
    }
}
