/*
 * Hosts the tabbed library screen: the toolbar, pager, tab layout and status bar view are looked
 * up by id through lazyId. setupContent takes the LibraryFragment presenter from a ViewModel
 * holder, creating it only the first time, then binds it to this view. Menu creation, item
 * selection, lifecycle observers and key events are all passed to MenuHostDefaults with this
 * fragment as the host. The title set by prepareMenu doubles as the fragment tag.
 */
package app.library

import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseFragment
import app.viewbinding.lazyId
import com.google.android.material.tabs.TabLayout
import prirelor.gmmp.R
import kotlin.reflect.KProperty

class TabbedFragment : BaseFragment<LibraryFragment>(), LibraryView {

    override val toolbar: Toolbar by lazyId(R.id.toolbar)
    override val viewPager: ViewPager by lazyId(R.id.viewpager)
    override val tabLayout: TabLayout by lazyId(R.id.tabs)
    val mainStatusBar: View by lazyId(R.id.main_status_bar)
    /**
     * The child fragment manager is fetched only on the first getHostFragmentManager call.
     */
    private val lazyHost = lazy { childFragmentManager }
    /**
     * Set by prepareMenu and cleared by clearMenu.
     */
    private var title = ""

    override val isBackHidden: Boolean get() = true

    override fun setupContent() {
        // The presenter is kept in a ViewModel so it survives configuration changes
        val holder = ViewModelProvider(this)[LibraryFragment.Factory::class.java]
        // The presenter is built with the application context rather than the activity, so a kept
        // presenter does not hold an activity; missing arguments become an empty Bundle.
        val presenter = holder.presenter ?: LibraryFragment(requireActivity().applicationContext, arguments ?: Bundle()).also { holder.presenter = it }
        // The view is set on the presenter before it is attached to this fragment.
        presenter.setView(this)
        attachPresenter(presenter)
    }

    override fun prepareMenu(t: String) = run { title = t }

    override fun getHostFragmentManager(): FragmentManager = lazyHost.value

    /**
     * The tag follows the latest prepareMenu title.
     */
    override fun getFragmentTag() = title

    override fun clearMenu() = prepareMenu("")

    /**
     * Always reports itself as not busy.
     */
    override val isBusy: Boolean get() = false

    /**
     * Both getHeaderView and getToolbarView return the same toolbar.
     */
    fun getHeaderView(): View = toolbar

    fun getToolbarView(): View = toolbar

    override fun getCurrentFragment(): Fragment? = MenuHostDefaults.findFragment(this)

    override fun onMenuItemSelected(tag: String, item: MenuItem): Boolean =
        MenuHostDefaults.dispatchMenuItem(this, tag, item)

    override fun onCreateMenu(tag: String, inflater: MenuInflater, menu: Menu) =
        MenuHostDefaults.inflateMenu(this, tag, inflater, menu)

    override fun registerObserver(observer: MenuLifecycleObserver) =
        MenuHostDefaults.registerLifecycleObservers(this, observer)

    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean =
        MenuHostDefaults.dispatchKeyEvent(this, keyCode, event)

    /**
     * Lists the four view-bound properties in declaration order.
     */
    companion object {
        /** The view-bound properties of this fragment. */
        @JvmField
        val viewProperties: Array<KProperty<*>> = arrayOf(
            TabbedFragment::toolbar, TabbedFragment::viewPager, TabbedFragment::tabLayout, TabbedFragment::mainStatusBar
        )
    }
}
