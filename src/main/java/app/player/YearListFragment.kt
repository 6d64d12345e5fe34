/*
 * Hosts the year list grid. setupContent fetches a presenter holder from ViewModelProvider,
 * creates the presenter only the first time, and reattaches each new fragment instance as its
 * view.
 */
package app.player


import prirelor.gmmp.R
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.list.BaseGridFragment
import app.list.SelectableSectionAdapter as BaseListAdapter
import app.media.BaseFilter as YearRangeFilter
import app.widgets.ListItem as MetadataLine
import app.viewbinding.bindView

class YearListFragment : BaseGridFragment<YearRangeFilter, YearListState, MetadataLineViewHolder, YearListViewModel>() {

    override val recyclerView: RecyclerView by bindView(R.id.grid_root)

    /**
     * Holds the adapter that the base class sets and reads back through the two overrides below.
     */
    private var sectionAdapter: BaseListAdapter<YearRangeFilter, MetadataLineViewHolder>? = null
    override fun getSectionAdapter(): BaseListAdapter<YearRangeFilter, MetadataLineViewHolder>? = sectionAdapter
    override fun setSectionAdapter(adapter: BaseListAdapter<YearRangeFilter, MetadataLineViewHolder>?) { sectionAdapter = adapter }

    override fun createAdapter(layoutId: Int, model: MutableList<MetadataLine>): BaseListAdapter<YearRangeFilter, MetadataLineViewHolder> {
        return LineAdapter(layoutId, requireContext(), model, true) as BaseListAdapter<YearRangeFilter, MetadataLineViewHolder>
    }

    override fun setupContent() {
        val factoryInstance = ViewModelProvider(this).get(YearListViewModel.Factory::class.java)
        // The holder survives configuration changes, so a recreated fragment reuses its presenter;
        // missing arguments become an empty Bundle.
        if (factoryInstance.presenter == null) {
            val args = arguments ?: Bundle()
            factoryInstance.presenter = YearListViewModel(requireActivity().applicationContext, args)
        }
        val presenter = factoryInstance.presenter as YearListViewModel
        // setView runs on every call so the presenter points at this fragment rather than a
        // destroyed one.
        presenter.setView(this)
        attachPresenter(factoryInstance.presenter)
    }
}
