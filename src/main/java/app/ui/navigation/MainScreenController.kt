/*
 * Main navigation host that turns requested pages into screens for the presenter. Pages listed in
 * libraryTabOf open as a LibraryTabScreen set to that tab. A SettingsPage with no resIds falls
 * back to defaultPage, and ExitScreen shuts the app down. Page state is always read through
 * getPageState, so a subclass can swap in its own. Its locked flag, set by setSingleInstance,
 * makes now playing the default page instead of library.
 */
package app.ui.navigation

import app.nav.host.BaseMainHost
import app.ui.base.PresenterModel as ScreenPresenter
import app.actions.ResourceUtils
import app.bottomnav3.ClickToggleListener
import app.helpers.ViewHelper
import app.info.view.ActionSupplier
import app.menu.MenuActionEvent as MenuTarget
import app.menu.ScrollableView
import app.nav.screens.EffectPagerScreen
import app.nav.screens.ExitScreen
import app.nav.screens.LibraryTabScreen
import app.nav.screens.NavigationEntry
import app.nav.screens.NowPlayingPage
import app.nav.screens.PlaylistListPage
import app.nav.screens.QueueScreenPage
import app.nav.screens.SettingsPage
import app.nav.screens.SmartListScreen
import app.viewbinding.bindView
import app.event.AppEvent as BackgroundEvent
import com.zhuinden.simplestack.Backstack
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.MainPresenter
import org.greenrobot.eventbus.Subscribe
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.util.UUID
import org.greenrobot.eventbus.ThreadMode

@Suppress("PropertyName", "VariableNaming")
open class MainScreenController(
    view: View,
    presenter: MainPresenter,
) : BaseMainHost(view, presenter) {
    private val mainFragmentSlot: ViewGroup by bindView(R.id.mainFragmentSlot)
    /**
     * Read only through getPageState. A subclass that overrides getPageState therefore also
     * changes what defaultPage, layoutId and setSingleInstance use.
     */
    private val pageState = PageState()

    final override fun reattachesFragments(): Boolean
        = false

    /**
     * Worked out again on every read, so current() reflects a change to locked from
     * setSingleInstance right away.
     */
    val defaultPage: NavigationEntry
        get() = if (getPageState().locked) PageState.nowPlaying else PageState.library

    override fun getHostState(): ScreenPresenter
        = getPageState()

    /**
     * The layout id is taken from the page state's itemCount.
     */
    final override val layoutId: Int
        get() = getPageState().itemCount()

    final override fun shouldHandle(menu: MenuTarget): Boolean = true

    final override fun current(): NavigationEntry = defaultPage

    override fun openEntry(
        page: NavigationEntry,
        tag: Backstack?,
    ) {
        // -1 means the page is not shown as a library tab.
        val libraryTab = libraryTabOf(page)
        if (libraryTab != -1) {
            presenter.navigate(LibraryTabScreen().apply {
                arguments.putInt("libraryTab", libraryTab)
                // Each navigation gets a fresh random uuid. entryAt builds the same screen without
                // one.
                arguments.putString("uuid", UUID.randomUUID().toString())
            })
        } else when (page) {
            is ExitScreen -> presenter.shutdownApp()
            is SettingsPage -> {
                presenter.navigate(if (page.resIds.isEmpty()) defaultPage else page)
            }

            else -> presenter.navigate(page)
        }
    }

    override fun onPresenterReady() {
        // Insets are set up only on SDK 36 or newer; on older versions the slot is left as it is.
        if (ResourceUtils.isAtLeastSdk(36)) {
            showMainSlot()
        }
    }

    final override fun setSingleInstance(locked: Boolean) {
        getPageState().locked = locked
    }

    final override fun setupToolbar(activity: Activity, scrollableView: ScrollableView, actionSupplier: ActionSupplier) {
        super.setupToolbar(activity, scrollableView, actionSupplier)
        scrollableView.toolbar.apply {
            // When back is hidden the icon is removed and no click listener is set. Otherwise the
            // back icon gets a ClickToggleListener created with 1.
            if (scrollableView.isBackHidden) {
                setNavigationIcon(null)
            } else {
                setNavigationIcon(R.drawable.ic_navigation_back)
                setNavigationOnClickListener(ClickToggleListener(scrollableView, actionSupplier, 1))
            }
        }
    }

    /**
     * Same mapping as openEntry but returns the screen without navigating and without a uuid.
     * ExitScreen is returned as is.
     */
    final override fun entryAt(page: NavigationEntry): NavigationEntry {
        val libraryTab = libraryTabOf(page)
        return when {
            libraryTab != -1 -> LibraryTabScreen().apply {
                arguments.putInt("libraryTab", libraryTab)
            }

            page is SettingsPage && page.resIds.isEmpty() -> defaultPage
            else -> page
        }
    }

    open fun getPageState(): PageState = pageState

    open fun showMainSlot() {
        ViewHelper.setupWindowInsets(mainFragmentSlot)
    }

    /**
     * Example: a NowPlayingPage maps to 17, so openEntry navigates to a LibraryTabScreen with
     * libraryTab 17 instead of to the page itself.
     */
    companion object {
        // Tab index inside the library screen for pages shown there, or -1.
        private fun libraryTabOf(page: NavigationEntry): Int = when (page) {
            is NowPlayingPage -> 17
            is QueueScreenPage -> 15
            is PlaylistListPage -> 10
            is SmartListScreen -> 9
            is EffectPagerScreen -> 7
            else -> -1
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: BackgroundEvent) {
    }
}
