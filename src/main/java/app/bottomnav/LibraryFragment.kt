/*
 * Shows bottom-navigation items in a grid, driven by a LibraryPage presenter. setupContent fetches
 * a Factory view model from this fragment's store and builds a presenter only if that model holds
 * none. It then binds this fragment as the presenter's view and attaches it. The adapter lives in
 * a nullable field that refresh reads.
 */
package app.bottomnav

import prirelor.gmmp.R
import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import app.list.BaseGridFragment
import app.list.SelectableSectionAdapter
import app.viewbinding.ViewBindings
import app.widgets.ListItem

internal class LibraryFragment :
    BaseGridFragment<BottomNavItem, BottomNavStateStore, BottomNavViewHolder, LibraryPage>(),
    BottomNavListener {
    override val recyclerView: RecyclerView by ViewBindings.bindView(R.id.fab)

    private var adapter: SelectableSectionAdapter<BottomNavItem, BottomNavViewHolder>? = null

    override fun setupContent() {
        // Scoped to viewModelStore, so the same Factory and its stored presenter come back after
        // the fragment is recreated.
        val presenterViewModel: LibraryPage.Factory = ViewModelLazy(
            LibraryPage.Factory::class,
            { viewModelStore },
            {
                defaultViewModelProviderFactory
            },
        ) {
            defaultViewModelCreationExtras
        }.value
        val presenter = presenterViewModel.presenter ?: run {
            // Uses the application context and falls back to an empty Bundle when the fragment has
            // no arguments.
            LibraryPage(requireActivity().applicationContext, arguments ?: Bundle()).also {
                presenterViewModel.presenter = it
            }
        }

        presenter.setView(this)
        attachPresenter(presenterViewModel.presenter)
    }

    override fun createAdapter(
        spanCount: Int,
        result: List<ListItem>?
    ): SelectableSectionAdapter<BottomNavItem, BottomNavViewHolder> {
        @Suppress("UNCHECKED_CAST")
        return BottomNavAdapter(requireContext(), spanCount, result, true, 0) as SelectableSectionAdapter<BottomNavItem, BottomNavViewHolder>
    }

    override fun getSectionAdapter(): SelectableSectionAdapter<BottomNavItem, BottomNavViewHolder>? {
        return adapter
    }

    override fun setSectionAdapter(adapter: SelectableSectionAdapter<BottomNavItem, BottomNavViewHolder>?) {
        this.adapter = adapter
    }

    override fun refresh() {
        // Redraws every item, and does nothing while no adapter has been set.
        adapter?.notifyDataSetChanged()
    }
}
