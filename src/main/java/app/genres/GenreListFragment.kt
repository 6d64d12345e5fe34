/*
 * Hosts the genre list screen. It keeps one GenreListPresenter inside a ViewModel so the presenter
 * outlives recreation of the fragment, then hands that presenter this view. It also builds the
 * adapter the base controller uses to show rows. setupContent must run before the presenter can
 * drive the list, and createAdapter receives the view mode and row formats to render.
 */
package app.genres

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.RecyclerView
import app.media.Artist as GenreListResult
import app.ui.presenter.BaseListController as BaseGenreListFragment
import app.ui.presenter.SelectableAdapter
import app.viewbinding.ViewBindings
import app.widgets.ListItem
import prirelor.gmmp.R

class GenreListFragment : BaseGenreListFragment<GenreListResult, GenreListConfig, GenreListItem, GenreListPresenter>() {
    override val recyclerView: RecyclerView by ViewBindings.bindView(this, R.id.recycler_view)

    /**
     * Only stored here; the base controller sets and reads it through the two overrides below.
     */
    private var adapter: SelectableAdapter<GenreListResult, GenreListItem>? = null

    override fun getSelectableAdapter(): SelectableAdapter<GenreListResult, GenreListItem>? = adapter

    override fun setSelectableAdapter(adapter: SelectableAdapter<GenreListResult, GenreListItem>?) {
        this.adapter = adapter
    }

    override fun setupContent() {
        val viewModelStore: ViewModelStore
        viewModelStore = this.viewModelStore
        val factory: ViewModelProvider.Factory
        factory = defaultViewModelProviderFactory
        val creationExtras: CreationExtras
        creationExtras = defaultViewModelCreationExtras
        val vmProvider: ViewModelProvider = ViewModelProvider(viewModelStore, factory, creationExtras)
        val name: String? = GenreListPresenter.GenreListViewModel::class.qualifiedName
        if (name != null) {
            // The key matches the default key ViewModelProvider builds from the class name, so
            // this returns the same instance a plain get(class) would return from this store.
            val vm: GenreListPresenter.GenreListViewModel = vmProvider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + name, GenreListPresenter.GenreListViewModel::class.java)
            var presenter: GenreListPresenter? = vm.presenter
            // A null presenter means the ViewModel is new. On recreation the stored presenter is
            // reused with its loaded state. Missing arguments become an empty Bundle.
            if (presenter == null) {
                val args: Bundle? = getArguments()
                val argsNonNull: Bundle = (if (args != null) args else Bundle())
                presenter = GenreListPresenter(requireActivity().getApplicationContext(), argsNonNull)
                vm.presenter = presenter
            }

            // setView runs on every setupContent call, including reuse, so a retained presenter is
            // pointed at this fragment.
            presenter.setView(this)
            attachPresenter(vm.presenter)
            return
        }

        // Reached only when the ViewModel class has no qualified name.
        throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
    }

    override fun createAdapter(viewMode: Int, items: List<ListItem>): SelectableAdapter<GenreListResult, GenreListItem> {
        val c = requireContext()
        lifecycle
        // Rows are laid out vertically.
        return GenreListAdapter(c, viewMode, items, isVertical = true, 0)
    }
}
