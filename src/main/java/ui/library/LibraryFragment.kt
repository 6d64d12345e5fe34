/*
 * Hosts the library pages in a ViewPager with tabs, keeps the search query, and acts as a menu
 * host whose options menu follows the current page. setupContent fetches or creates the
 * LibraryViewModel through a ViewModelProvider holder, gives it this fragment as its view, then
 * attaches it. Menu callbacks go to MenuHostDefaults together with the page tag stored by
 * prepareMenu.
 */
package ui.library

import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseFragment
import app.viewbinding.ViewBindings
import com.google.android.material.tabs.TabLayout
import prirelor.gmmp.R

/**
 * Fragment showing the library views in a view pager with tabs.
 */
class LibraryFragment : BaseFragment<LibraryViewModel>(),
                        LibraryView {
    /*
     * Instance Fields
     */
    override val viewPager: ViewPager by ViewBindings.bindView(this, R.id.viewPager)

    override val tabLayout: TabLayout by ViewBindings.bindView(this, R.id.tabLayout)

    /**
     * Pages are added to the child fragment manager, so they belong to this fragment; lazy defers
     * reading it until first use.
     */
    override val pagerFragmentManager: FragmentManager by lazy { childFragmentManager }

    /*
     * Properties
     */
    private var query: String = ""

    override fun getQuery(): String = query
    override fun setQuery(newQuery: String) {query = newQuery}

    override fun clearQuery() {
        setQuery("")
    }

    override fun setupContent() {
        // The holder is retained by ViewModelProvider, so a presenter created on an earlier run is
        // reused and only the first call builds a new one.
        val holder = ViewModelProvider(this)[LibraryViewModel.LibraryViewModelFactory::class.java]
        var presenter = holder.presenter
        if (presenter == null) {
            presenter = LibraryViewModel(requireActivity().applicationContext)
            holder.presenter = presenter
        }
        // Runs on every call, including when a reused presenter is found, so the presenter always
        // points at the current fragment instance.
        presenter.setView(this)
        attachPresenter(holder.presenter)
    }

    /*
     * MenuHost: the options menu is the current page's (found by its pager fragment tag).
     */
    private var pageTag: String = ""

    override fun getHostFragmentManager(): FragmentManager = pagerFragmentManager

    override fun getCurrentFragment(): Fragment? = MenuHostDefaults.findFragment(this)

    override fun getFragmentTag(): String = pageTag

    /**
     * Stores the tag that getFragmentTag returns; clearMenu resets it through this method.
     */
    override fun prepareMenu(tag: String) {
        pageTag = tag
    }

    override fun clearMenu() {
        prepareMenu("")
    }

    override fun onMenuItemSelected(tag: String, item: MenuItem): Boolean =
        MenuHostDefaults.dispatchMenuItem(this, tag, item)

    override fun onCreateMenu(tag: String, menuInflater: MenuInflater, menu: Menu) {
        MenuHostDefaults.inflateMenu(this, tag, menuInflater, menu)
    }

    override fun registerObserver(menuLifecycleObserver: MenuLifecycleObserver) {
        MenuHostDefaults.registerLifecycleObservers(this, menuLifecycleObserver)
    }

    override fun onKeyEvent(keyCode: Int, keyEvent: KeyEvent): Boolean =
        MenuHostDefaults.dispatchKeyEvent(this, keyCode, keyEvent)
}
