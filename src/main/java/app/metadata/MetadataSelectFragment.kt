/*
 * Shows a grid of list items under a spinner of category names, both filled by a
 * MetadataSelectFragment2 presenter. The presenter calls updateItems to fill the spinner and
 * showItems to fill the grid, and a spinner pick goes back to it through onItemSelected. The
 * presenter is kept in a ViewModel holder, so it is reused when the view is recreated. Grid
 * layout, spans and stream wiring are handed to GridScreenHelper with this fragment as host.
 */
package app.metadata

import prirelor.gmmp.R
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.rx.subjects.MulticastSubject
import android.content.Context
import app.adapter.ItemActionHelper
import app.grid.GridScreen.GridScreenHelper
import app.ui.base.BasePresenter
import app.ui.base.ListSelectableAdapter
import app.ui.base.RecyclerSelectableAdapter
import app.widgets.ListItem
import app.ui.base.BaseFragment
import app.viewbinding.ViewBindings
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

class MetadataSelectFragment : BaseFragment<MetadataSelectFragment2>(),
    MetadataCallbacks,
    AdapterView.OnItemSelectedListener {
    override val toolbar: Toolbar by ViewBindings.bindView(this, R.id.a_toolbar)
    override val recyclerView: RecyclerView by ViewBindings.bindView(this, R.id.media_entries)
    private val categorySpinner: Spinner by ViewBindings.bindView(this, R.id.selectCategory)
    private var layoutManager: SafeGridLayoutManager? = null
    private var adapter: MetadataAdapter? = null
    /**
     * Starts as a copy of the shared default layout; the grid helper reads it through getSpanState
     * and replaces it through setSelectionState.
     */
    private var filterState = GridConstants.defaultLayout.copy()

    override fun getLayoutManager(): GridLayoutManager? = layoutManager
    override fun setSafeLayoutManager(manager: SafeGridLayoutManager) { layoutManager = manager }
    fun recyclerView() = recyclerView
    fun toolbar() = toolbar
    override fun getAdapter(): RecyclerView.Adapter<*>? = adapter
    override fun getSpanState() = filterState
    override fun setSelectionState(state: AdRecyclerInfo) { filterState = state }

    /**
     * Moving the spinner can fire onItemSelected, so the presenter also learns of the new
     * category.
     */
    override fun showPage(position: Int) {
        categorySpinner.setSelection(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Items are shown as given, with no reordering or sorting, and the toolbar serves as both
     * anchor and header view.
     */
    fun canReorder(): Boolean = false

    fun canSort(): Boolean = false

    fun anchorView(): View = toolbar()

    fun headerView(): View = toolbar()

    /**
     * A presenter is created only when the holder has none, using the application context and an
     * empty Bundle when arguments are null; setView runs before attachPresenter so the presenter
     * already has this view when attached.
     */
    override fun setupContent() {
        val holder = ViewModelProvider(this)[MetadataSelectFragment2.Factory::class.java]
        var current = holder.presenter
        if (current == null) {
            current = MetadataSelectFragment2(requireActivity().applicationContext, arguments ?: Bundle())
            holder.presenter = current
        }
        current.setView(this)
        attachPresenter(holder.presenter)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        presenter?.selectCategory(position) }

    /**
     * Builds a fresh adapter on each call; the cache size equals the item count so every item view
     * can stay cached, and prev tells the helper whether an older adapter is being swapped out
     * rather than bound for the first time.
     */
    override fun showItems(items: ArrayList<ListItem>, t: ItemActionHelper, itemSelection: Int) {
        recyclerView.setItemViewCacheSize(items.count())
        val prev = adapter != null
        val newAdapter = MetadataAdapter(requireContext(), items, t, itemSelection).also { it.setHasStableIds(false) }
        adapter = newAdapter
        GridScreenHelper.bindPagedAdapterWithSwap(this, presenter, newAdapter, prev, null)
    }

    override fun updateItems(itemSelection: Int, items: ArrayList<MetadataSelectCategory>) {
        categorySpinner.apply {
            // The listener is set before setSelection, so the chosen index can also reach
            // onItemSelected and the presenter.
            adapter = ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_dropdown_item, items.map { it.categoryName })
            onItemSelectedListener = this@MetadataSelectFragment
            setSelection(itemSelection)
        }
    }

    /**
     * The remaining overrides forward span, stream and adapter work to GridScreenHelper, passing
     * this fragment as the host.
     */
    override fun setSpanCount(spanCount: Int) = GridScreenHelper.recalculateSpans(this, spanCount)

    override fun clearLayoutState() = GridScreenHelper.completeStreams(this)

    override fun applySpanCount(spanCount: Int, context: Context) = GridScreenHelper.setupRecyclerView(this, context, spanCount)

    override fun storeSpanCount(spanCount: Int) = GridScreenHelper.updateSpanState(this, spanCount)

    override fun setFastScrollEnabled(enabled: Boolean) = GridScreenHelper.applyThumbEnabled(this, enabled)

    override fun bindPagedAdapter(presenter: BasePresenter<*>?, adapter: RecyclerSelectableAdapter<*>?, eventRelay: MulticastSubject?) =
        GridScreenHelper.subscribePagedStreams(this, presenter, adapter, eventRelay)

    override fun setListAdapter(presenter: BasePresenter<*>?, adapter: ListSelectableAdapter<*, *>?) =
        GridScreenHelper.subscribeStreams(this, presenter, adapter, null)
}
