package app.effects2

import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.container.MenuHost
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import app.ui.base.BaseFragmentEntry
import app.ui.base.ScreenHost
import ui.pager.DialogView
import ui.pager.TabPagerPresenter

/**
 * A pager screen (the effects pager; the year details screen through ScreenState): the pages as tabs (DialogView) whose options menu is the
 * current page's (MenuHost), with the search text the pages filter on. The screen supplies its
 * views, its pages' fragment manager and the search text; the rest follows from them.
 */
interface EffectPagerView : ScreenHost, DialogView, MenuHost {
    fun fragmentManager(): FragmentManager

    fun setSearchQuery(query: String)

    fun getSearchQuery(): String

    fun clearSearchQuery()

    /** Shows the pages (BaseFragmentEntry items) and selects [index]. */
    fun updateItems(items: List<Any>, presenter: TabPagerPresenter, index: Int) {
        @Suppress("UNCHECKED_CAST")
        setEntries(items as List<BaseFragmentEntry>, presenter, index)
    }

    /** The page on show: the child fragment under the pager's tag for the current item. */
    fun getAdapterHost(): Fragment = MenuHostDefaults.findFragment(this)!!

    fun attachEffectListener(observer: MenuLifecycleObserver) {
        MenuHostDefaults.registerLifecycleObservers(this, observer)
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        MenuHostDefaults.dispatchKeyEvent(this, keyCode, event)

    fun handleMenuItemSelected(tag: String, item: MenuItem): Boolean =
        MenuHostDefaults.dispatchMenuItem(this, tag, item)

    fun inflateMenu(tag: String, inflater: MenuInflater, menu: Menu) {
        MenuHostDefaults.inflateMenu(this, tag, inflater, menu)
    }

    override fun getHostFragmentManager(): FragmentManager = fragmentManager()

    override fun getCurrentFragment(): Fragment? = MenuHostDefaults.findFragment(this)

    /** The tag of the page on show, as the pager adapter names its fragments. */
    override fun getFragmentTag(): String {
        val pager = viewPager
        val adapter = pager.adapter as? DialogView.EntryPagerAdapter ?: return ""
        if (adapter.count == 0) return ""
        return "android:switcher:" + pager.id + ":" + adapter.getItemId(pager.currentItem)
    }

    /** The tag always follows the pager, so there is nothing to keep. */
    override fun prepareMenu(tag: String) {}

    override fun clearMenu() {}

    override fun onMenuItemSelected(tag: String, item: MenuItem): Boolean = handleMenuItemSelected(tag, item)

    override fun onCreateMenu(tag: String, menuInflater: MenuInflater, menu: Menu) {
        inflateMenu(tag, menuInflater, menu)
    }

    override fun registerObserver(menuLifecycleObserver: MenuLifecycleObserver) {
        attachEffectListener(menuLifecycleObserver)
    }

    override fun onKeyEvent(keyCode: Int, keyEvent: KeyEvent): Boolean = onKeyDown(keyCode, keyEvent)
}
