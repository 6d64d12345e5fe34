package app.selection.adapter


import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.grid.GridScreenState
import app.grid.GridScreenType
import app.search.SearchResults
import app.selection.alternate.AlternateSearchViewModel
import app.ui.base.BaseFragment
import app.viewbinding.bindView
import app.util5.AppUtils
import app.widgets.ListItem
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

class SearchResultsFragment : BaseFragment<SearchViewModel>(), SectionedAdapterView {
    override val recyclerView: RecyclerView by bindView(R.id.recyclerViewSearchFragment)

    override var layoutManager: SafeGridLayoutManager? = null
    override var adapter: SelectionAdapter? = null
    private val noResultsTextView: TextView by bindView(R.id.noResultsTextView)
    override var spanState = GridScreenState.create(GridScreenType.DEFAULT, null, 15)
    override var isBackHidden = false

    override val viewContext: Context
        get() = requireContext()

    override val mainStatusBar: View by bindView(R.id.statusBar)

    override val toolbar: Toolbar by bindView(R.id.toolbar)

    override val snackbarAnchor: View
        get() = toolbar

    override val anchorView: View
        get() = toolbar

    override fun isSelectable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // Hidden only when arguments exist and "showBack" is false or absent; with no arguments at
        // all the back button stays visible.
        isBackHidden = !(arguments == null || arguments.getBoolean("showBack"))
    }

    override fun onPause() {
        super.onPause()
        // Until showSections builds a new adapter, showItems does nothing.
        adapter = null
    }

    override fun setupContent() {
        // The presenter lives in the ViewModel holder, so it survives recreation and is built
        // once. The choice between alternate and standard search is fixed when it is first
        // created.
        val holder = ViewModelProvider(this).get(SearchViewModel.Factory::class.java)
        var presenter = holder.presenter
        if (presenter == null) {
            presenter = if (AppUtils.useAlternateSearch()) {
                AlternateSearchViewModel(requireActivity().applicationContext)
            } else {
                SearchViewModel(requireActivity().applicationContext)
            }
            holder.presenter = presenter
        }
        presenter.attachView(this)
        attachPresenter(holder.presenter)
    }

    override fun setViewMode(mode: Int) {
        throw NullPointerException()
    }

    override fun showItems(mediaType: Int, items: List<ListItem>) {
        adapter?.let {
            it.updateList(mediaType, items)
        }
    }

    override fun showSections(results: SearchResults, mediaType: Int, items: List<ListItem>?) {
        // A new adapter is built for every result set instead of updating the old one.
        adapter = SelectionAdapter(requireContext(), results, mediaType, items).apply {
            setHasStableIds(false)
        }
        val count = results.count
        // Span count follows the result count.
        changeSpanCount(count)
        // Subscribe the recycler view to the adapter
        bindPagedAdapterWithSwap(presenter, adapter, true, null)
        // Only show "No results" when nothing was found
        noResultsTextView.visibility = if (count != 0) View.GONE else View.VISIBLE
    }
}
