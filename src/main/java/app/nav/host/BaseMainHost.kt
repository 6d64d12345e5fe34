package app.nav.host

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.events.EventSubscriber
import app.info.view.ActionSupplier
import app.menu.MenuActionEvent
import app.menu.ScrollableView
import com.zhuinden.simplestack.Backstack
import app.nav.screens.NavigationEntry
import app.ui.base.PresenterModel
import com.zhuinden.simplestack.StateChange
import prirelor.gmmp.ui.main.MainPresenter

/**
 * The main screen's router for one navigation style (bottom navigation, tabs or drawer). It is
 * built on the activity's root view: [layoutId] is the layout the activity shows in its main slot
 * for this style, and the views the host binds are looked up under [itemView]. MainPresenter
 * hands it the entries to open, back and key presses, the toolbars of the screens and the
 * lifecycle of the main screen. It receives events while the main screen lives.
 */
abstract class BaseMainHost(view: View, @JvmField val presenter: MainPresenter) : EventSubscriber {
    @JvmField
    val itemView: View = view

    /** The layout of this navigation style. */
    abstract val layoutId: Int

    /** The host's state; its starting item is the first entry of the main backstack. */
    abstract fun getHostState(): PresenterModel

    /** The entry shown for [entry] by this host (an entry of another style maps to its own). */
    open fun entryAt(entry: NavigationEntry): NavigationEntry = entry

    /** The page that stands for the settings in this host (plain or advanced settings). */
    abstract fun current(): NavigationEntry

    /** Chooses the advanced settings (true) or the plain ones as the settings page. */
    open fun setSingleInstance(enabled: Boolean) {}

    /** Opens [entry]: on the [backstack] of the main screen, or in the host's own navigation. */
    abstract fun openEntry(entry: NavigationEntry, backstack: Backstack?)

    /** True when a reload detaches and attaches the shown fragment instead of navigating again. */
    open fun reattachesFragments(): Boolean = false

    /** True when the host consumed back itself (for example by popping an inner stack). */
    open fun canHandleBackstack(backstack: Backstack): Boolean = false

    open fun handleKeyEvent(keyCode: Int, event: KeyEvent, backstack: Backstack?): Boolean = false

    /** Whether the host puts its navigation icon on the toolbar of [event]'s screen. */
    open fun shouldHandle(event: MenuActionEvent): Boolean = true

    /** Shows the navigation icon of the screen [source] on its toolbar; [callback] goes back. */
    open fun showMenu(activity: Activity, source: ScrollableView, callback: ActionSupplier) {
        setupToolbar(activity, source, callback)
    }

    open fun setupToolbar(activity: Activity, scrollableView: ScrollableView, actionSupplier: ActionSupplier) {}

    /** The main screen's view is attached: the host fills its slots. */
    open fun onPresenterReady() {}

    /** The main backstack changed to [stateChange]'s new top. */
    open fun onNavigated(stateChange: StateChange) {}

    /** The main screen started; subscriptions are scoped to [owner]. */
    open fun subscribeObservers(owner: LifecycleOwner) {}

    open fun onDestroy(owner: LifecycleOwner) {
        EventSubscriber.unregister(this)
    }

    open fun onOptionsItemSelected(item: MenuItem): Boolean = false

    open fun onConfigurationChanged(newConfig: Configuration) {}

    /** The activity finished its creation (onPostCreate). */
    open fun onPostCreate(savedInstanceState: Bundle?) {}

    init {
        EventSubscriber.register(this)
    }
}
