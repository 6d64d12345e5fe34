/*
 * Fragment that shows an editable list of metadata entries in a grid with drag support and a
 * floating action button, acting as the TrackListView for a MetadataPresenter. setupContent keeps
 * the presenter in a ViewModel-scoped holder so it survives configuration changes, creating the
 * alternate or the standard presenter only when the holder is empty. The presenter pushes entries
 * through setItems, which builds a fresh adapter each time and passes it to setupAdapter with a
 * flag saying whether an adapter existed before.
 */
package app.ui.tracklist


import prirelor.gmmp.R
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.FabHost
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.widgets.ListItem
import app.ui.base.BaseFragment
import app.ui.base.ListSelectableAdapter
import app.ui.metadata.AlternateMetadataPresenter
import app.device.DeviceInfo
import app.viewbinding.bindView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

internal class MetadataEditorFragment : BaseFragment<MetadataPresenter>(),
        TrackListView, FabHost {
    override val isLandscape: Boolean
        get() = false

    override val supportsSelection: Boolean
        get() = false

    override var adapter: TrackListAdapter? = null
    override var layoutManager: SafeGridLayoutManager? = null

    override fun getToolbarView(): View = toolbar
    /**
     * The toolbar and the content view both resolve to the same toolbar view.
     */
    override fun getContentView(): View = toolbar

    /**
     * A copy, so span changes made through this fragment leave the shared GridConstants default
     * untouched.
     */
    override var spanState: AdRecyclerInfo = GridConstants.defaultLayout.copy()

    override val recyclerView: RecyclerView by bindView(R.id.itemRecyclerLayout)
    override val toolbar: Toolbar by bindView(R.id.toolbar)
    private val appBarLayout by bindView<AppBarLayout>(R.id.appBarLayout)
    override val floatingActionButton: FloatingActionButton? by bindView(R.id.fab)
    override val mainStatusBar: View by bindView(R.id.statusBar_bg)

    // Implement FabHost
    override var itemTouchHelper: ItemTouchHelper? = null

    /**
     * first and last are inclusive: a range from 2 to 5 notifies 4 items starting at position 2.
     */
    override fun onSpanRangeChanged(first: Int, last: Int) {
        adapter?.notifyItemRangeChanged(first, last - first + 1)
    }

    override fun setFabIconRes(resId: Int) {
        floatingActionButton?.setImageResource(resId)
    }

    override fun setItems(items: ArrayList<ListItemEntry>, viewType: Int, tracks: List<ListItem>?) {
        // Captured before the field is replaced so setupAdapter can tell a first setup from an
        // adapter swap.
        val hadAdapter = adapter != null
        val newAdapter = TrackListAdapter(requireContext(), items, viewType, tracks)
        // Stable ids let the RecyclerView match rows across repeated adapter replacements.
        newAdapter.setHasStableIds(true)
        adapter = newAdapter
        setupAdapter(presenter, newAdapter, hadAdapter, null)
    }

    override fun refresh() {
        // Resets the span count to 1 and restores the editor title; the presenter calls this
        // whenever its observers pause.
        updateSpanState(1)
        toolbar.title = getString(R.string.metadata_editor)
    }

    override fun setupContent() {
        val holder = ViewModelProvider(viewModelStore,
                defaultViewModelProviderFactory,
                defaultViewModelCreationExtras).get<MetadataPresenter.MetadataViewModelFactory>()
        var current = holder.presenter
        // Only an empty holder gets a new presenter, so the choice between alternate and standard
        // layout is made once and then kept.
        if (current == null) {
            current = if (DeviceInfo.useAlternateLayout()) {
                AlternateMetadataPresenter(requireActivity().applicationContext, arguments ?: Bundle())
            } else {
                MetadataPresenter(requireActivity().applicationContext, arguments ?: Bundle())
            }
            holder.presenter = current
        }
        current.setView(this)
        // After the branch above, the holder's presenter is the same instance as current.
        attachPresenter(holder.presenter)
    }
}
