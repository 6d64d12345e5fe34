/*
 * Presenter for the library tab screen. Its constructor restores the tab index and uuid from saved
 * state, and onViewReady registers the toolbar, pager, status bar, container, menu and transition
 * behaviors before applying the restored tab. selectTab maps a tab to a pager page: if the
 * presenter is active it moves the pager at once, otherwise it parks the page in
 * tabState.pendingPage for onAttach to apply. onAttach also refreshes pages when the entries
 * change and posts an event on every navigation-preference change, and createOptionsMenu places
 * the menu items according to that preference.
 */
package prirelor.gmmp.ui.library

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.lifecycle.LifecycleOwner
import app.core.AppResources
import binding.BehaviorBinder
import k9.EventBusSubscriber
import extensions.FlowCollector
import extensions.MenuTinter
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerBehavior
import help.HelpBehavior
import pd.MenuBehavior
import menubehavior.MenuBehaviorConfig
import menubehavior.SortMenuBehavior
import pager.StatusBarHostProvider
import pager.TabState
import pager.TabStateBehavior
import playback.PlaybackActions
import playback.PlaybackEvent
import prefs.PreferenceKey
import prefs.SortOrder
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import settings.UiSettings
import viewselect.ViewSelectBehavior

class LibraryTabPresenter(context: Context, savedInstanceState: Bundle) :
    BaseContainerPresenter<StatusBarHostProvider>(context) {

    /**
     * Holds the tab index, uuid, pending page and pager entries that this presenter and its
     * behaviors read and write.
     */
    private val tabState = TabState(this)

    override val layoutId = R.layout.frag_library_tab

    init {
        // Both keys are optional; when one is missing, TabState keeps its own value for that
        // field.
        if (savedInstanceState.containsKey("libraryTab")) {
            tabState.tabIndex = savedInstanceState.getInt("libraryTab")
        }

        if (savedInstanceState.containsKey("uuid")) {
            // The key is known to exist here, so the "none" default applies only when the stored
            // value is null.
            tabState.uuid = savedInstanceState.getString("uuid", "none")
        }

        tabState.setup(null)
    }

    override fun setArguments(args: Bundle) {
        super.setArguments(args)

        // A tab is reselected only when both keys are present and the uuid differs from the stored
        // one. For example, with a stored uuid "a", arguments carrying "a" are ignored and
        // arguments carrying "b" select their tab.
        if (args.containsKey("libraryTab") &&
            args.containsKey("uuid") &&
            args.getString("uuid", "") != tabState.uuid) {

            selectTab(args.getInt("libraryTab"))
        }
    }

    fun selectTab(libraryTab: Int) {
        // -1 is treated as no tab and ignored.
        if (libraryTab == -1) {
            return
        }

        // If no lifecycle behaviors exist (null), the selection is silently skipped.
        getBehaviors(LifecycleBehavior::class)?.let { behaviors ->
            // a view pager behavior has to be registered
            behaviors.first { it.javaClass == ViewPagerBehavior::class.java }

            // The tab is turned into a fragment class and looked up among the pager entries. With
            // entries [A, B, C] and a tab mapping to C, pageIndex is 2; if no entry matches, it is
            // -1.
            val fragmentClass = BehaviorBinder.fragmentClassForTab(libraryTab)
            val pageIndex = tabState.pagerEntries.items.indexOfFirst { it.fragmentClass == fragmentClass }

            // if for some reason we can't map the tab to a page, just abort the selection
            if (pageIndex >= 0) {
                // When inactive, the page is stored instead of applied; onAttach moves the pager
                // to it later.
                if (isActive()) {
                    view?.getViewPager()?.currentItem = pageIndex

                } else {
                    tabState.pendingPage = pageIndex
                }
            }
        }
    }

    override fun onViewReady() {
        view
            ?.let { view ->
                addBehavior(LifecycleBehavior::class, ToolbarBehavior(this, view))
                addBehavior(LifecycleBehavior::class, ViewPagerBehavior(view, tabState))
                addBehavior(LifecycleBehavior::class, StatusBarBehavior(view))

                addBehavior(FragmentContainerBehavior::class,
                    FragmentContainerBehavior(this, view, tabState))

                // MENU
                val menuActions = mapOf(
                    R.id.menuShuffleAll to ::onShuffleAllSelected,
                    R.id.menuFenteBex to ::onFenteBexSelected,
                    R.id.menuBelreTix to ::onBelreTixSelected
                )

                addBehavior(MenuBehavior::class,
                    MenuBehaviorConfig(R.menu.menu_gm_library, menuActions, null))

                // The split and non-split layouts keep separate view-selection preferences.
                val viewSelectKey = if (UiSettings.isSplitView())
                    "viewSelectState_libraryTabSplitViews" else "viewSelectState_libraryTabViews"

                addBehavior(MenuBehavior::class,
                    ViewSelectBehavior(PreferenceKey(viewSelectKey)))

                // no sort menu in split view
                if (!UiSettings.isSplitView()) {
                    addBehavior(MenuBehavior::class, SortMenuBehavior(SortOrder()))
                }
                addBehavior(MenuBehavior::class, TabStateBehavior(tabState))

                addBehavior(MenuBehavior::class,
                    HelpBehavior(context, "https://player-docs.example/p/help-library.html"))

                addBehavior(LifecycleBehavior::class, TransitionBehavior(tabState))
            }

        // Runs after the behaviors are registered, because selectTab needs the ViewPagerBehavior.
        // The index is then cleared so the restored tab is applied only once.
        tabState.tabIndex?.let(this::selectTab)
        tabState.tabIndex = null
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        BehaviorBinder.observeEntries(tabState, lifecycleOwner, this::onRefreshViewPagerEntries)

        // react to changes of the navigation preference
        val navChanges = tabState.navPreference()
            .asObservable()
            .q(UiSettings.scheduler)
            .o(1L)
            .m(jf.b_2.a())

        FlowCollector.collect(
            a6.f_2.j(autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)).b(navChanges)
        ) {
            EventBusSubscriber.post(PlaybackEvent())
        }

        // Applies a page queued by selectTab while the presenter was inactive, then clears it so
        // it is used once.
        tabState.pendingPage?.let { pendingPage ->
            view?.getViewPager()?.currentItem = pendingPage
            tabState.pendingPage = null
        }
    }

    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.createOptionsMenu(menu, inflater)

        // The preference value must be a Boolean; any other type makes the cast throw
        // ClassCastException.
        val navDrawerEnabled = tabState.navPreference().value as Boolean

        // Every listed item gets 0 except menuNav, which gets 1 only when the navigation drawer
        // preference is true.
        MenuTinter.setShowAsAction(menu, mapOf(
            R.id.menuSort to 0,
            R.id.menuEqualizer to 0,
            R.id.menuAdd to 0,
            R.id.menuCast to 0,
            R.id.menuNav to if (navDrawerEnabled) 1 else 0
        ))

        // Each order comes from an integer resource, falling back to 0 when AppResources.resources
        // is null.
        MenuTinter.setOrder(menu, R.id.menuCast, AppResources.resources?.getInteger(R.integer.orderCast) ?: 0)
        MenuTinter.setOrder(menu, R.id.menuSort, AppResources.resources?.getInteger(R.integer.orderSort) ?: 0)
        MenuTinter.setOrder(menu, R.id.menuEqualizer,
            AppResources.resources?.getInteger(R.integer.orderEqualizer) ?: 0)
        MenuTinter.setOrder(menu, R.id.menuAdd, AppResources.resources?.getInteger(R.integer.orderAdd) ?: 0)

        // When the drawer preference is false, menuNav takes the search ordering; when it is true,
        // menuNav keeps its inflated order.
        if (!(tabState.navPreference().value as Boolean)) {
            MenuTinter.setOrder(menu, R.id.menuNav,
                AppResources.resources?.getInteger(R.integer.orderSearch) ?: 0)
        }

        // Skipped when the inflated menu has no equalizer item; otherwise the item becomes
        // checkable and loses any action view.
        menu.findItem(R.id.menuEqualizer)?.apply {
            isCheckable = true
            titleCondensed = "!mainColorAccent"
            actionView = null
        }
    }

    private fun onShuffleAllSelected() {
        PlaybackActions.send(500)
    }

    private fun onFenteBexSelected() {
        PlaybackActions.send(204)
    }

    private fun onBelreTixSelected() {
        PlaybackActions.send(205)
    }

    private fun onRefreshViewPagerEntries() {
        // Same exact-class lookup as in selectTab; it throws if the behaviors exist but none is a
        // ViewPagerBehavior.
        getBehaviors(LifecycleBehavior::class)
            ?.first { it.javaClass == ViewPagerBehavior::class.java }
            ?.let { it as ViewPagerBehavior }
            ?.refreshPages(true)
    }

    class PresenterFactory : PresenterFactoryBase<LibraryTabPresenter>()
}
