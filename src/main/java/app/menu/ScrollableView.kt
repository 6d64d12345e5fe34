package app.menu

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.ui.base.BasePresenter
import app.ui.base.ScreenHost
import org.greenrobot.eventbus.EventBus

/**
 * A screen with its own toolbar: the navigation hosts put the back arrow or the drawer toggle on
 * it, and the screen's presenter shows its options menu there (MenuUpdater).
 */
interface ScrollableView : ScreenHost {
    /** The screen's toolbar. */
    val toolbar: Toolbar

    /**
     * True on a root screen: no back arrow (the drawer toggle instead). By default a screen shows
     * back unless its arguments say otherwise: no arguments show it, arguments without a true
     * "showBack" hide it.
     */
    val isBackHidden: Boolean
        get() {
            val arguments = (this as? Fragment)?.arguments ?: return false
            return !arguments.getBoolean("showBack")
        }

    /** While true (a transition or drag is running), taps on the navigation icon are dropped. */
    val isBusy: Boolean
        get() = false

    /**
     * Routes the toolbar's menu items to [presenter] (BasePresenter.onMenuItemSelected, which
     * also serves the items of submenus). With [replaceMenu] the presenter's options menu replaces
     * the toolbar's items at once; otherwise MenuUpdater builds it when the screen starts. The
     * main screen's navigation host then puts its navigation icon on the toolbar (MenuActionEvent).
     */
    fun attachMenuHost(presenter: BasePresenter<*>, includeSubmenus: Boolean, replaceMenu: Boolean) {
        val bar = toolbar
        bar.setOnMenuItemClickListener { item: MenuItem -> presenter.onMenuItemSelected(item) }
        if (replaceMenu) {
            bar.menu.clear()
            presenter.createOptionsMenu(bar.menu, menuInflater)
        }
        EventBus.getDefault().post(MenuActionEvent(this))
    }
}
