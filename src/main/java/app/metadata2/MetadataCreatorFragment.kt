/*
 * Hosts the metadata creator list screen as a grid fragment. It keeps one presenter in a ViewModel
 * holder and attaches it to the fragment. It exposes the list, toolbar, floating button and host
 * context that the presenter's registered handlers use. The section adapter is created on request
 * by the base class and stored here between calls.
 */
package app.metadata2

import app.viewbinding.bindView
import app.bottomnav.BottomNavAdapter
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.player3.ContextProvider
import app.dispatch2.FabHost
import prirelor.gmmp.R
import app.widgets.ListItem as MetadataModel
import app.list.BaseGridFragment
import app.list.SelectableSectionAdapter
import app.menu.ScrollableView

class MetadataCreatorFragment
    : BaseGridFragment<MetadataCreatorModel,
        MetadataCreatorDataSource,
        MetadataCreatorView,
        MetadataCreatorPresenter>(),
        FabHost,
        ContextProvider,
        ScrollableView {

    override fun setupContent() {
        // The holder outlives the fragment across configuration changes, so the presenter and its
        // data source are built once and reused; passing the application context keeps the
        // retained presenter from holding one activity.
        ViewModelProvider(this).get(MetadataCreatorPresenter.ViewModelFactory::class.java).also { holder ->
            if (holder.presenter == null) {
                holder.presenter = MetadataCreatorPresenter(requireActivity().applicationContext, arguments)
            }

            // Runs on every setup, so a recreated fragment replaces the old view before the
            // presenter is attached.
            holder.presenter!!.setView(this)

            attachPresenter(holder.presenter)
        }
    }

    private var adapter: SelectableSectionAdapter<MetadataCreatorModel, MetadataCreatorView>? = null

    override fun getSectionAdapter(): SelectableSectionAdapter<MetadataCreatorModel, MetadataCreatorView>? = adapter

    override fun setSectionAdapter(adapter: SelectableSectionAdapter<MetadataCreatorModel, MetadataCreatorView>?) {
        this.adapter = adapter
    }

    override fun createAdapter(index: Int, list: List<MetadataModel>): SelectableSectionAdapter<MetadataCreatorModel, MetadataCreatorView> {
        return BottomNavAdapter(requireContext(), index, list, true, 1) as SelectableSectionAdapter<MetadataCreatorModel, MetadataCreatorView>
    }

    override val recyclerView: RecyclerView by bindView(R.id.recyclerView)

    // Holds the creator's menu (save), as the metadata select page's toolbar holds its own.
    override val toolbar: Toolbar by bindView(R.id.a_toolbar)

    override fun getHostContext(): Context = requireActivity()

    override val floatingActionButton: FloatingActionButton? by bindView(R.id.floatingActionButton)

    // Does nothing when the layout has no floating button.
    override fun setFabIconRes(res: Int) {
        floatingActionButton?.setImageResource(res)
    }
}
