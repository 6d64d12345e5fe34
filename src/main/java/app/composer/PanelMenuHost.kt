package app.composer

import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.container.MenuHost
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import ui.pager.DialogView

/**
 * A tabbed details screen as the MenuHost of its pages: the options menu, menu items and keys go
 * to the page on show, a child fragment of the screen that the pager adapter tags by its item id.
 */
interface PanelMenuHost : MenuHost, DialogView {

    override fun getHostFragmentManager(): FragmentManager = (this as Fragment).childFragmentManager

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
