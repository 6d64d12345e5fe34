/*
 * Hosts the effect pager screen: a ViewPager with a TabLayout, whose pages live in this fragment's
 * child fragment manager. setupContent gets a retained holder from ViewModelProvider, reuses the
 * EffectPagerViewModel presenter in it or creates one, points that presenter at this fragment and
 * attaches it. The fragment keeps two pieces of plain state that are read back through getters:
 * the search query and the tag of the page whose menu is shown. Most other overrides only pass
 * through to BaseFragment.
 */
package app.effects2

import prirelor.gmmp.R
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.container.MenuLifecycleObserver
import app.ui.base.BaseFragment
import app.viewbinding.bindView
import com.google.android.material.tabs.TabLayout
import ui.pager.TabPagerPresenter

class EffectPagerFragment : BaseFragment<EffectPagerViewModel>(), EffectPagerView {
    override val viewPager: ViewPager by bindView(R.id.pager_tab_view_pager)
    override val tabLayout: TabLayout by bindView(R.id.pager_tab_tab_layout)
    /**
     * Resolved on first use and then cached. childFragmentManager throws while the fragment is not
     * attached, so the first call to fragmentManager() must come after attach.
     */
    private val fragmentManagerLazy = lazy { childFragmentManager }
    /**
     * Held only in memory, so a recreated fragment starts with an empty query.
     */
    private var searchQuery: String = ""

    override fun setupContent() {
        val viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)
            .get(EffectPagerViewModel.ViewModelKey::class.java)
        // The presenter is built with the application context, so the retained presenter is never
        // handed the activity. An existing presenter is kept, and only its view is replaced with
        // this instance.
        viewModel.presenter = (viewModel.presenter ?: EffectPagerViewModel(requireActivity().applicationContext)).apply {
            setView(this@EffectPagerFragment)
        }
        attachPresenter(viewModel.presenter)
    }

    override fun setSearchQuery(query: String) {
        searchQuery = query
    }

    /** The tag of the page whose menu the toolbar shows: "" until it is built and after a stop (a page's start then resets the menu). */
    private var menuTag: String = ""

    override fun getFragmentTag(): String = menuTag

    override fun prepareMenu(tag: String) {
        menuTag = tag
    }

    override fun clearMenu() = prepareMenu("")

    override fun attachEffectListener(observer: MenuLifecycleObserver) {
        super.attachEffectListener(observer)
        // The pager makes its pages later (at its first layout): each gets the observer as it comes.
        fragmentManager().addFragmentOnAttachListener { _, page -> page.lifecycle.addObserver(observer) }
    }

    override fun updateItems(items: List<Any>, presenter: TabPagerPresenter, index: Int) {
        super.updateItems(items, presenter, index)
    }

    override fun getAdapterHost(): Fragment {
        return super.getAdapterHost()
    }

    override fun getSearchQuery(): String = searchQuery

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun fragmentManager(): FragmentManager {
        return fragmentManagerLazy.value
    }

    override fun clearSearchQuery() {
        setSearchQuery("")
    }

    override fun handleMenuItemSelected(tag: String, item: MenuItem): Boolean {
        return super.handleMenuItemSelected(tag, item)
    }

    override fun inflateMenu(tag: String, inflater: MenuInflater, menu: Menu) {
        super.inflateMenu(tag, inflater, menu)
    }
}
