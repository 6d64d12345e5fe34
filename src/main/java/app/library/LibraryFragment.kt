/*
 * Presents the library screen as a hosted presenter whose view holds a tab pager, with a
 * LibraryState holding tab, pager and menu state. Construction copies an optional starting tab and
 * uuid from the bundle into that state. onViewSet registers the pager, menu, search and backstack
 * handlers against the view and then applies the pending tab. createOptionsMenu adjusts item
 * placement and order, and onCreate binds the pager entries to the lifecycle and applies any
 * deferred scroll. selectTab turns a tab number into a pager index, then either moves the pager at
 * once or stores the index in scrollToIndex for onCreate.
 */
package app.library

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.lifecycle.LifecycleOwner
import app.container.MenuLifecycleObserver
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import app.backstack.BackstackStore
import core.AppContext
import app.device.DeviceInfo
import prirelor.gmmp.R
import autodispose2.autoDispose
import app.event.GenericEvent
import app.ui.menu.HelpMenuProvider
import app.helpers.MenuHelper
import app.helpers.ObservableUtils
import app.helpers.TaskHelpers
import app.menu2.MainMenuController
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.media2.AppHelpers
import app.nav.screens.LibraryViewSelectScreen
import app.nav.screens.SearchAltPage
import search.SearchView2
import app.menu.MenuUpdater
import ui.pager.TabPagerPresenter
import app.viewmodel.BaseAdViewModel
import viewstate.ViewStateAction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

/**
 * The bundle is read only during construction; later bundles arrive through setSavedState.
 */
class LibraryFragment(context: Context, bundle: Bundle) :
        HostedPresenter<LibraryView>(context) {

    /**
     * Initialized before the init block runs, because Kotlin runs property initializers and init
     * blocks in declaration order and init writes into this state.
     */
    val state = LibraryState(this)

    init {
        state.apply {
            // A missing libraryTab key leaves pendingTab null, so onViewSet selects no tab.
            if (bundle.containsKey("libraryTab"))
                pendingTab = bundle.getInt("libraryTab")
            if (bundle.containsKey("uuid"))
                // getString falls back to "none" when the key maps to null; a missing key leaves
                // uuid at its empty default.
                uuid = bundle.getString("uuid", "none")
            // Passes null, so no saved instance bundle takes part in this restore.
            attach(null)
        }
    }

    override fun setSavedState(bundle: Bundle) {
        super.setSavedState(bundle)
        // A tab is reselected only when both keys are present and the uuid differs from the
        // state's. For example, a bundle with uuid "b" against a state holding "a" selects its
        // libraryTab, while a matching uuid is ignored. This method leaves state.uuid unchanged.
        if (bundle.containsKey("libraryTab") &&
                bundle.containsKey("uuid") &&
                bundle.getString("uuid", "") != state.uuid)
        {
            selectTab(bundle.getInt("libraryTab"))
        }
    }

    fun selectTab(selectTab: Int) {
        // -1 means there is no tab to select.
        if (selectTab == -1)
            return
        // Throws when no pager presenter is registered.
        getHandlers(BaseAdViewModel::class)?.first { it.javaClass == TabPagerPresenter::class.java }
                ?.let {
                    // Maps the tab number to a fragment class, then takes the first pager entry
                    // with that class; the result is -1 when no current entry matches.
                    val requestedIndex =
                            state.tabKeyFor(selectTab)
                                    .let { key ->
                                        state.pagerState.viewPagerEntries
                                                .indexOfFirst { it.fragClass == key }
                                    }

                    // A tab with no matching entry is ignored.
                    if (requestedIndex >= 0) {
                        // When the presenter is in the background, the index waits in
                        // scrollToIndex until onCreate applies it.
                        if (isInForeground()) {
                            view?.viewPager?.currentItem = requestedIndex
                        } else {
                            state.scrollToIndex = requestedIndex
                        }
                    }
                }
    }

    override fun onViewSet() {
        view?.let { view ->
            registerItem(BaseAdViewModel::class,
                    MenuUpdater(
                            this,
                            view))
            // selectTab and onRefreshViewPagerEntries look this TabPagerPresenter up by its exact
            // class.
            registerItem(BaseAdViewModel::class,
                    TabPagerPresenter(
                            view,
                            state))
            registerItem(BaseAdViewModel::class,
                    SearchView2(view))

            registerItem(MenuLifecycleObserver::class,
                    MenuLifecycleObserver(this, view, state))

            // Binds three menu item ids to the private handlers below, and each handler posts a
            // GenericEvent action.
            registerItem(MenuHost::class,
                    MenuBinding(
                            R.menu.search_alt_menu, mapOf(
                            R.id.action_shuffle_all to ::onShuffleAllSelected,
                            R.id.action_auto_dj to ::onFenteBexSelected,
                            R.id.action_album_shuffle to ::onBelreTixSelected),
                            null))

            // Uses the same tablet or phone key string as LibraryState.currentTab.
            registerItem(MenuHost::class,
                    ViewStateAction(
                            LibraryViewSelectScreen(
                                    if (DeviceInfo.isTablet()) "viewSelectState_libraryTabSplitViews"
                                    else "viewSelectState_libraryTabViews")
                    ))

            // Phones only.
            if (!DeviceInfo.isTablet()) {
                registerItem(MenuHost::class,
                        MainMenuController(SearchAltPage()))
            }

            registerItem(MenuHost::class,
                    MenuHandler(state))

            registerItem(MenuHost::class,
                    HelpMenuProvider(
                            context,
                            "https://help.example/p/help-library.html"))

            registerItem(BaseAdViewModel::class,
                    BackstackStore(
                            state))
        }

        // Runs after the pager presenter is registered, because selectTab looks it up. It is then
        // cleared so that a later onViewSet does not reselect the tab.
        state.pendingTab?.let { selectTab(it) }
        state.pendingTab = null
    }

    /**
     * The base menu is created first. The listed items are then sent to the overflow, except
     * action_shuffle_all_ex, which shows in the bar if room allows while shuffleEnabled is true.
     */
    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.createOptionsMenu(menu, inflater)
        menu.run {
            MenuHelper.applyShowAsAction(
                    this,
                    mapOf(
                            R.id.menu_shuffle_all to MenuItem.SHOW_AS_ACTION_NEVER,
                            R.id.menu_auto_dj to MenuItem.SHOW_AS_ACTION_NEVER,
                            R.id.menu_album_shuffle to MenuItem.SHOW_AS_ACTION_NEVER,
                            R.id.action_view_select to MenuItem.SHOW_AS_ACTION_NEVER,
                            R.id.action_shuffle_all_ex to
                                    if (state.shuffleEnabled.value) MenuItem.SHOW_AS_ACTION_IF_ROOM
                                    else MenuItem.SHOW_AS_ACTION_NEVER))

            // Each order comes from an integer resource and falls back to 0 when
            // AppContext.resources is null.
            MenuHelper.reorderItem(
                    this,
                    R.id.action_view_select,
                    AppContext.resources?.getInteger(
                            R.integer.actionbar_order_view_select) ?: 0)

            MenuHelper.reorderItem(
                    this,
                    R.id.menu_shuffle_all,
                    AppContext.resources?.getInteger(
                            R.integer.actionbar_order_shuffle_all) ?: 0)

            MenuHelper.reorderItem(
                    this,
                    R.id.menu_auto_dj,
                    AppContext.resources?.getInteger(
                            R.integer.actionbar_order_auto_dj) ?: 0)

            MenuHelper.reorderItem(
                    this,
                    R.id.menu_album_shuffle,
                    AppContext.resources?.getInteger(
                            R.integer.actionbar_order_album_shuffle) ?: 0)

            // The expanded shuffle action is reordered only while it stays in the overflow.
            if (!state.shuffleEnabled.value)
            {
                MenuHelper.reorderItem(
                        this,
                        R.id.action_shuffle_all_ex,
                        AppContext.resources?.getInteger(
                                R.integer.actionbar_order_shuffle_all_ex) ?: 0)
            }

            // Skipped when the item is missing. The item becomes checkable, and its action view is
            // cleared.
            findItem(R.id.menu_auto_dj)?.run {
                isCheckable = true
                titleCondensed="!mainColorAccent"
                actionView = null
            }
        }
    }

    /**
     * Binds pager entries to the owner, refreshes them once from the shuffle preference, then
     * applies any scroll that selectTab deferred.
     */
    override fun onCreate(owner: LifecycleOwner) {
        state.apply {
            // onRefreshViewPagerEntries is the callback for changes to the pager entries.
            bindState(owner, ::onRefreshViewPagerEntries)

            // take(1) refreshes the pager entries once, on the first emitted value; later changes
            // to the preference are ignored. The refresh runs on the main thread.
            val updates = shuffleEnabled.asObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .take(1)
                    .subscribeOn(AndroidSchedulers.mainThread())
            // Disposal is tied to the owner's lifecycle, so the refresh does not run after it
            // ends; errors go to the default consumer.
            updates.autoDispose(AndroidLifecycleScopeProvider.from(owner.lifecycle))
                    .subscribe({ onRefreshViewPagerEntries() }, ObservableUtils.defaultConsumer())

            // The index is cleared even when view is null, so a deferred scroll is attempted only
            // once.
            scrollToIndex?.let { index ->
                view?.viewPager?.currentItem = index
                scrollToIndex = null
            }
        }
    }

    /**
     * Layout resource for this presenter's view.
     */
    override val layoutResId: Int = R.layout.presenter_library

    /**
     * Bound to action_shuffle_all and posts a fixed action code.
     */
    private fun onShuffleAllSelected() {
        GenericEvent.postAction(500)
    }

    /**
     * Bound to action_auto_dj.
     */
    private fun onFenteBexSelected() {
        GenericEvent.postAction(204)
    }

    /**
     * Bound to action_album_shuffle.
     */
    private fun onBelreTixSelected() {
        GenericEvent.postAction(205)
    }

    /**
     * Rebuilds the registered TabPagerPresenter's pages by passing true to populatePages. Nothing
     * happens when getHandlers returns null, and first throws when no TabPagerPresenter is in the
     * list.
     */
    private fun onRefreshViewPagerEntries() {
        getHandlers(BaseAdViewModel::class)
                ?.first { it.javaClass == TabPagerPresenter::class.java }
                ?.let { (it as TabPagerPresenter).populatePages(true) }
    }

    /**
     * Factory type for this presenter, with no members of its own.
     */
    class Factory : PresenterViewModel<LibraryFragment>()
}
