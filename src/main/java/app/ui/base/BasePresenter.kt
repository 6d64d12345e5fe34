/*
 * Keeps a screen's behaviour objects in a registry keyed by KClass, and routes menu, context-menu,
 * key, selection, transition and lifecycle calls to them. Screens register items with registerItem
 * or addBehavior under a key type. Most dispatchers fetch that key's list with getHandlers, cast
 * each entry to the key's interface and walk it in registration order, often stopping at the first
 * handler that returns true. setView runs initialize and onViewSet. onCreate registers with
 * EventSubscriberRegistry, binds the music service and adds each PresenterHandler as a lifecycle
 * observer, and onDestroy reverses this, destroys every registered item and empties the registry.
 * EventBus events either refresh menus through MenuUpdater handlers or finish selection action
 * modes.
 */
package app.ui.base

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.PopupMenu
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.iterator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.ads.view.AdPlacementView
import app.backstack.BackstackStore
import app.container.MenuLifecycleObserver
import contextmenu.ContextMenuBehavior
import rd.ContextMenuCallback
import app.device.DeviceInfo
import app.display.getScreenAspectRatio
import app.event.AppEvent
import app.event.MenuResetEvent
import events.PageChangedEvent
import appevents.PageFocusedEvent
import app.event.ShowMenuDialogEvent as ContextMenuEvent
import app.events.EventSubscriber
import app.events.EventSubscriber.EventSubscriberRegistry
import app.grid.GridScreen
import app.grid2.AdRecyclerInfo as AdsConfig
import app.grid2.GridConstants
import app.grid2.SpanLayout
import app.helpers.LogTagged
import app.input2.KeyEventHandler
import app.list.ListItem
import app.util3.DebugLog
import app.menu.MenuUpdater
import app.menu2.MenuHost
import app.metadata.MetadataSelectFragment2
import app.palette.model.ThemeColorScheme
import app.palette.model.ThemeManager.ThemeManagerFactory as ThemeManager
import app.player3.OrientationSource
import app.playback.MusicServiceConnection
import app.playinginfo.PlayingInfoPresenter
import app.viewmodel.BaseAdViewModel as PresenterHandler
import app.presenter.PresenterLifecycle
import app.menu4.ItemHolder
import app.menu4.SelectionActionMode
import app.selection.SelectionEvent
import app.core.ServiceConnections as MusicServiceHolder
import app.support.ErrorLogger
import app.callback3.TransitionData
import app.transition.TransitionState
import app.callback3.SharedElementPair
import app.ui.menu2.ActionHandler
import prirelor.gmmp.R
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import app.views.ButtonHolder
import app.views.PositionCheckable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.reflect.KClass

/**
 * V is the screen type; it is attached through setView and released in onDestroy.
 */
abstract class BasePresenter<V : ScreenHost>(@JvmField val context: Context) : PresenterLifecycle, LogTagged, EventSubscriber,
    OrientationSource {
    /**
     * The list under each key keeps registration order, and that order is dispatch order. A key
     * exists only once something was registered under it, so lookups of an unused key give null
     * rather than an empty list.
     */
    @JvmField
    val itemsByType: HashMap<KClass<out ListItem>, MutableList<ListItem>> = HashMap()
    /**
     * Copied from DeviceInfo.isActive in initialize and returned by isLandscape.
     */
    @JvmField
    var active = false
    /**
     * Holds 1.67 until initialize replaces it with the ratio measured from the screen's resources.
     */
    @JvmField
    var aspectRatio = 1.67f
    @JvmField
    var lifecycleOwner: LifecycleOwner? = null
    /**
     * Holds the last event passed to setLifecycleState; until then it is ON_ANY, which
     * isInForeground treats as not in foreground.
     */
    @JvmField
    var lifecycleState = Lifecycle.Event.ON_ANY
    @JvmField
    var savedState: Bundle? = null
    /**
     * Built from the application context; it is bound in onCreate and unbound in onDestroy.
     */
    @JvmField
    val serviceBinder: MusicServiceConnection = MusicServiceConnection(context.applicationContext)
    /**
     * Set to null in onDestroy. initialize throws IllegalStateException while it is null.
     */
    @JvmField
    var view: V? = null

    open fun hasFeature(): Boolean {
        return !DeviceInfo.isTablet
    }

    open fun onLayoutReset() {
        invalidateAll()
    }

    /**
     * Passing null only clears the field. A non-null view first runs initialize, which reads the
     * screen's resources and checks the view, and then runs the subclass hook onViewSet.
     */
    fun setView(view: V?) {
        this.view = view
        if (view != null) {
            initialize()
            onViewSet()
        }
    }

    final override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner = lifecycleOwner
    }

    open fun setSavedState(outState: Bundle) {
        savedState = outState
    }

    open fun onViewSet() {}

    /** Called by screens after they have bound their loaded data to the view. */
    open fun onViewBound() {}

    /**
     * Shows one themed popup per ContextMenuBehavior, anchored to the row's button, but only while
     * no selection action mode is running; during one, the call does nothing. Rows without a
     * button get no popup. An exception while building or showing a popup is logged through
     * ErrorLogger and not rethrown, so later behaviours still run.
     */
    fun showContextMenu(c: ContextMenuObservableItem) {
        val iterable = getHandlers(
            SelectionActionMode::class
        )
        // Only the first registered SelectionActionMode is consulted. With none registered,
        // selection is null and the popup path runs.
        val selection =
            iterable?.firstOrNull() as SelectionActionMode<*>?
        if (selection?.actionMode == null) {
            val items: MutableList<ListItem>? =
                getHandlers(
                    ContextMenuBehavior::class
                )
            if (items != null) {
                val arrayList = ArrayList<Unit>(items.size)
                for (item in items) {
                    val h = item as ContextMenuBehavior
                    val button = c.button
                    if (button != null) {
                        try {
                            // Skips buttons that are not attached to a window, since a popup needs
                            // an attached anchor.
                            if (button.windowToken != null) {
                                val context = h.context
                                val popupMenu = PopupMenu(
                                    ContextThemeWrapper(
                                        context,
                                        ThemeManager.getInstance(context)
                                            .colorTheme.themeId
                                    ),
                                    button
                                )
                                val menuResSelector: ((ContextMenuObservableItem) -> Int?)? = h.menuResProvider
                                // The menu resource comes from menuResProvider when it is set and
                                // returns non-null. For example, a provider returning null for
                                // this row falls back to h.menuRes.
                                val invoke = if (menuResSelector != null) menuResSelector(c) else null
                                popupMenu.inflate(invoke ?: h.menuRes)
                                h.menuPreparer?.invoke(c, popupMenu.menu)
                                // Clicks go to onContextMenuItemSelected, which handles the select
                                // entry itself and otherwise asks the ActionHandlers.
                                popupMenu.setOnMenuItemClickListener { menuItem: MenuItem -> onContextMenuItemSelected(c, menuItem) }
                                popupMenu.show()
                            }
                        } catch (e: Throwable) {
                            ErrorLogger.logErrorWithCause(
                                "safeRun",
                                e.message,
                                e
                            )
                        }
                    }
                    arrayList.add(Unit)
                }
            }
        }
    }

    /**
     * For browsable presenters, posts one menu-dialog event per ContextMenuBehavior instead of
     * showing a popup. Other presenters start or toggle selection for the row. While browsable, a
     * row that is not a ContextMenuObservableItem, or a screen without behaviours, produces
     * nothing.
     */
    fun buildContextMenu(b: PositionCheckable) {
        var menuItem: List<MenuItem>
        if (isBrowsable()) {
            val c = b as? ContextMenuObservableItem
            if (c != null) {
                val iterable = getHandlers(
                    ContextMenuBehavior::class
                )
                if (iterable != null) {
                    val arrayList = ArrayList<Unit>(iterable.size)
                    for (contextMenuBehavior in iterable) {
                        val h = contextMenuBehavior as ContextMenuBehavior
                        val context = h.context
                        // This PopupMenu has no anchor and is never shown; it only inflates the
                        // resources into a Menu whose items are copied out.
                        val popupMenu = PopupMenu(context, null)
                        val menuResSelector: ((ContextMenuObservableItem) -> Int?)? = h.menuResProvider
                        val invoke = if (menuResSelector != null) menuResSelector(c) else null
                        popupMenu.inflate(invoke ?: h.menuRes)
                        // When showSelectOption is set, the items of base_song_item_menu are
                        // inflated after the behaviour's own items.
                        if (h.showSelectOption) {
                            popupMenu.inflate(R.menu.base_song_item_menu)
                        }
                        h.menuPreparer?.invoke(c, popupMenu.menu)
                        // Snapshot of the menu's items in menu order; the event and its callback
                        // share this list.
                        menuItem = popupMenu.menu.iterator().asSequence().toList()
                        // The dialog title falls back from the behaviour's title to the row's
                        // label, and then to an empty string.
                        EventBus.getDefault().post(
                            ContextMenuEvent(
                                h.title ?: c.label?.toString() ?: "",
                                menuItem,
                                ContextMenuCallback(
                                    { item, menu ->
                                        this@BasePresenter.onContextMenuItemSelected(
                                            item,
                                            menu
                                        )
                                    }, c, menuItem
                                )
                            )
                        )
                        arrayList.add(Unit)
                    }
                }
            }
            return
        }
        startActionMode(b)
    }

    /**
     * Returns true when the click was consumed. select_item on a PositionCheckable row starts or
     * toggles selection. Otherwise ActionHandlers are asked in registration order until one
     * accepts. When any ActionHandler is registered, c must also be a ButtonHolder, or the cast
     * throws.
     */
    private fun onContextMenuItemSelected(c: ContextMenuObservableItem, menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.select_item) {
            if (c is PositionCheckable) {
                startActionMode(c)
                return true
            }
        }
        val iterable = getHandlers(
            ActionHandler::class
        )
        if (iterable != null && iterable.isNotEmpty()) {
            val iterator: Iterator<ListItem> = iterable.iterator()
            while (iterator.hasNext()) {
                if ((iterator.next() as ActionHandler).onMenuItemSelected(context, c as ButtonHolder, menuItem)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Uses only the first SelectionActionMode. If its action mode is not running yet, an
     * ItemHolder wrapping it is posted to EventSubscriberRegistry before the row's selection is
     * toggled. Without a selection behaviour nothing happens.
     */
    fun startActionMode(holder: PositionCheckable) {
        val iterable = getHandlers(
            SelectionActionMode::class
        )
        if (iterable != null) {
            val selection = iterable.firstOrNull() as? SelectionActionMode<*>
            if (selection != null) {
                if (selection.actionMode == null) {
                    EventSubscriberRegistry.post(ItemHolder(selection))
                }
                selection.toggleSelection(holder)
            }
        }
    }

    /**
     * Appends without checking for duplicates, creating the key's list on first use.
     */
    fun registerItem(clazz: KClass<out ListItem>, item: ListItem) {
        if (!itemsByType.containsKey(clazz)) {
            itemsByType[clazz] = ArrayList()
        }
        itemsByType[clazz]?.add(item)
    }

    /**
     * Handles a row's primary action. While an action mode runs, it only toggles the row's
     * selection. Otherwise ActionHandlers are tried in order, and the first that returns true ends
     * the loop.
     */
    fun dispatchContextAction(b: PositionCheckable) {
        val iterable = getHandlers(
            SelectionActionMode::class
        )
        if (iterable != null) {
            val selection = iterable.firstOrNull() as SelectionActionMode<*>?
            if (selection?.actionMode != null) {
                selection.toggleSelection(b)
                return
            }
        }
        val iterable2 = getHandlers(
            ActionHandler::class
        )
        if (iterable2 != null && iterable2.isNotEmpty()) {
            for (handler in iterable2) {
                if ((handler as ActionHandler).onItemPrimaryAction(context, b)) {
                    break
                }
            }
        }
    }

    /**
     * Returns true as soon as one KeyEventHandler consumes the key; handlers registered after it
     * are not asked.
     */
    open fun dispatchKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        val iterable = getHandlers(
            KeyEventHandler::class
        )
        if (iterable != null && iterable.isNotEmpty()) {
            val it = iterable.iterator()
            while (it.hasNext()) {
                if ((it.next() as KeyEventHandler).onKeyEvent(keyCode, event)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Packs the BackstackStore's entries and four values from its host into TransitionData.
     * Returns null when no BackstackStore is registered under the PresenterHandler key.
     */
    open fun buildSnapshot(): TransitionData? {
        val store = findHandler(
            PresenterHandler::class,
            BackstackStore::class
        )
        return store?.let {
            val host = it.host
            TransitionData(
                it.entries,
                host.getPriority(),
                host.getFirstValue(),
                host.getDefaultValue(),
                host.getSecondValue()
            )
        }
    }

    /**
     * Names [pair]'s view as a shared element of this screen's next transition (the screen's
     * BackstackStore keeps it; one with the same id is replaced). Without a store it is dropped.
     */
    fun addSharedElement(pair: SharedElementPair) {
        val store = findHandler(
            PresenterHandler::class,
            BackstackStore::class
        )
        store?.putEntry(pair, false)
    }

    /** A view's event for this presenter: a shared element is kept for the next transition. */
    fun dispatchEvent(event: Any) {
        if (event is SharedElementPair) addSharedElement(event)
    }

    /**
     * Hands a saved TransitionState back to the same BackstackStore; without a store the state is
     * dropped.
     */
    fun restoreSnapshot(state: TransitionState) {
        val store = findHandler(
            PresenterHandler::class,
            BackstackStore::class
        )
        store?.restoreState(state, false)
    }

    /**
     * The first MenuLifecycleObserver gets the first chance, keyed by its state owner's fragment
     * tag. If it declines, each MenuHost is asked in order, and the result is false when none
     * consumes the item.
     */
    fun onMenuItemSelected(item: MenuItem): Boolean {
        val observers = getHandlers(
            MenuLifecycleObserver::class
        )
        val lifecycleObserver = observers?.firstOrNull()
                as? MenuLifecycleObserver
        if (lifecycleObserver != null) {
            val stateName = lifecycleObserver.stateOwner.viewState.fragmentTag
            if (lifecycleObserver.menuHost.onMenuItemSelected(stateName, item)) {
                return true
            }
        }
        val menuHosts = getHandlers(
            MenuHost::class
        )
        if (menuHosts != null && menuHosts.isNotEmpty()) {
            for (handler in menuHosts) {
                if ((handler as MenuHost).onItemSelected(item, item.itemId)) {
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * Every MenuHost adds to the same menu, in registration order.
     */
    open fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val iterable = getHandlers(
            MenuHost::class
        )
        if (iterable != null && iterable.isNotEmpty()) {
            for (menuHost in iterable) {
                (menuHost as MenuHost).onCreateMenu(menu, inflater)
            }
        }
    }

    /**
     * Calls onPause on every PresenterHandler in registration order; resumeObservers mirrors it
     * with onResume.
     */
    open fun pauseObservers() {
        val iterable = getHandlers(
            PresenterHandler::class
        )
        if (iterable != null) {
            for (handler in iterable) {
                (handler as PresenterHandler).onPause()
            }
        }
    }

    open fun resumeObservers() {
        val iterable = getHandlers(
            PresenterHandler::class
        )
        if (iterable != null) {
            for (handler in iterable) {
                (handler as PresenterHandler).onResume()
            }
        }
    }

    /**
     * Refreshes the device flag and the aspect ratio and logs the ratio before requiring view.
     * Because setView only calls this with a view set, the check guards direct calls by
     * subclasses.
     */
    open fun initialize() {
        active = DeviceInfo.isActive
        aspectRatio = getScreenAspectRatio(context.resources)
        DebugLog.info(this, "aspect ratio is $aspectRatio")
        checkNotNull(view) { "View must be set before onInitialized is called" }
    }

    // The second argument is not read here.
    fun applyAction(screen: GridScreen?, config: AdsConfig = GridConstants.defaultLayout.copy()): Boolean {
        // Consumes a pending AdPlacementView at most once. It builds a fresh AdsConfig from the
        // placement's own slot and targeting map and hands it to the placement's presenter. It
        // then removes every AdPlacementView from the PresenterHandler list, so the next call
        // returns false. A null screen or a missing placement also returns false.
        if (screen != null) {
            val b = findHandler(
                PresenterHandler::class,
                AdPlacementView::class
            )
            if (b != null) {
                val slot = b.slot
                val targetingMap = b.targetingMap
                val state =
                    AdsConfig(
                        false,
                        slot,
                        targetingMap,
                        SpanLayout(
                            slot, targetingMap, 1
                        )
                    )
                b.presenter.setSelectionState(state)
                removeHandlers(
                    PresenterHandler::class,
                    AdPlacementView::class
                )
                return true
            }
        }
        return false
    }

    /**
     * Compares exact runtime classes, so subclasses of handlerType stay; an unknown key is
     * ignored.
     */
    fun removeHandlers(holderType: KClass<out ListItem>, handlerType: KClass<out ListItem>) {
        val iterable = getHandlers(holderType)
        if (iterable != null) {
            iterable.removeAll { it::class == handlerType }
        }
    }

    /**
     * Only handlers registered before this call are added as observers of the owner's lifecycle.
     */
    override fun onCreate(owner: LifecycleOwner) {
        EventSubscriberRegistry.register(this)
        serviceBinder.bind()
        val iterable = getHandlers(
            PresenterHandler::class
        )
        if (iterable != null) {
            for (handler in iterable) {
                owner.lifecycle.addObserver(handler as PresenterHandler)
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}

    /**
     * Finishes the action mode of every registered SelectionActionMode when the screen stops.
     */
    override fun onStop(owner: LifecycleOwner) {
        val iterable = getHandlers(
            SelectionActionMode::class
        )
        if (iterable != null) {
            for (selectionActionMode in iterable) {
                (selectionActionMode as SelectionActionMode<*>).finishActionMode()
            }
        }
    }

    /**
     * Items are copied into one list before destroy is called, so a destroy that touches
     * itemsByType cannot disturb the loop. The map is cleared only afterwards.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        EventSubscriberRegistry.unregister(this)
        serviceBinder.unbind()
        view = null
        val items = ArrayList<ListItem>()
        for (collection in itemsByType.values) {
            items.addAll(collection)
        }
        for (item in items) {
            item.destroy()
        }
        itemsByType.clear()
    }

    /**
     * Refreshes menus only while the last lifecycle event was START, RESUME or PAUSE, and only for
     * PresenterHandler entries that also implement MenuUpdater. The MenuResetEvent and
     * PageChangedEvent handlers route into this method with a fresh AppEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: AppEvent) {
        if (isInForeground()) {
            val iterable = getHandlers(
                PresenterHandler::class
            )
            if (iterable != null) {
                for (menuUpdater in iterable.filterIsInstance<MenuUpdater>()) {
                    menuUpdater.updateMenu()
                }
            }
        }
    }

    /** A menu host without a page tag started (MenuLifecycleObserver): the menus are built again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MenuResetEvent) = onEvent(AppEvent())

    /** Another page of a pager shows (TabPagerPresenter): the menus take that page's items. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PageChangedEvent) = onEvent(AppEvent())

    /**
     * The page a pager shows (TabPagerPresenter; sticky, so it also reaches that page once the
     * pager has made it): the shown page tells its host that its menu items are there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    fun onEvent(event: PageFocusedEvent) {
        // Posts PageChangedEvent only from the presenter whose view is an instance of the focused
        // page's fragment class. A null entry or class posts nothing.
        if (event.entry?.fragClass?.isInstance(view) == true) EventBus.getDefault().post(PageChangedEvent())
    }

    final override val logTag: String
        get() = super.logTag

    abstract val layoutResId: Int

    /**
     * Every selection event finishes all action modes through invalidateAll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SelectionEvent) {
        invalidateAll()
    }

    /**
     * Forwards every lifecycle event from an owner observing this presenter to
     * handleLifecycleEvent.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onInternalLifecycleEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
        handleLifecycleEvent(owner, event)
    }

    /**
     * Finishes the action mode of every registered SelectionActionMode. onLayoutReset and
     * SelectionEvent both end up here.
     */
    fun invalidateAll() {
        val iterable = getHandlers(
            SelectionActionMode::class
        )
        if (iterable != null) {
            for (selectionActionMode in iterable) {
                val mode: SelectionActionMode<*> =
                    selectionActionMode as SelectionActionMode<*>
                mode.finishActionMode()
            }
        }
    }

    /**
     * True only when this presenter is a MetadataSelectFragment2. It picks the dialog branch of
     * buildContextMenu over the selection branch.
     */
    open fun isBrowsable(): Boolean {
        return this is MetadataSelectFragment2
    }

    open fun hasMenuProviders(): Boolean {
        val iterable = getHandlers(
            MenuHost::class
        )
        return iterable?.isNotEmpty() == true
    }

    /**
     * Returns the first item in holderType's list whose runtime class equals handlerType exactly;
     * subclasses do not match. The unchecked cast to T rests on that equality. Returns null for an
     * unused key or when nothing matches.
     */
    fun <T : ListItem> findHandler(holderType: KClass<out ListItem>, handlerType: KClass<out T>): T? {
        val iterable = getHandlers(holderType)
        if (iterable != null) {
            for (handler in iterable) {
                if (handler::class == handlerType) {
                    @Suppress("UNCHECKED_CAST") return handler as T
                }
            }
        }
        return null
    }

    /** registerItem under the name the screens use for their behaviours. */
    fun addBehavior(clazz: KClass<out ListItem>, item: ListItem) = registerItem(clazz, item)

    /** registerItem with the key type as a type argument: registerItem<MenuHost>(handler). */
    inline fun <reified K : ListItem> registerItem(item: ListItem) = registerItem(K::class, item)

    /** findHandler under the name the screens and their callbacks use. */
    fun <T : ListItem> getBehavior(holderType: KClass<out ListItem>, handlerType: KClass<out T>): T? =
        findHandler(holderType, handlerType)

    /** applyAction with the screen's own layout, as the list presenters call it once their view is set. */
    fun setupView(screen: GridScreen?, config: AdsConfig): Boolean = applyAction(screen, config)

    /** applyAction with the default layout: true when a pending ad placement was applied to the screen. */
    fun isViewReady(screen: GridScreen?): Boolean = applyAction(screen)

    /**
     * Returns the live list, not a copy, so removeHandlers and callers change the registry through
     * it.
     */
    fun getHandlers(clazz: KClass<out ListItem>): MutableList<ListItem>? {
        return itemsByType[clazz]
    }

    fun refreshPlayerState() {
        val presenter = findHandler(
            PresenterHandler::class,
            PlayingInfoPresenter::class
        )
        if (presenter != null) {
            // A forced emit redraws the current track's metadata on the player view.
            presenter.emitMetadata(true)
        }
    }

    fun getAppSettings(): ThemeColorScheme {
        return ThemeManager.getInstance(context).colorTheme
    }

    fun getString(resId: Int): String {
        return context.getString(resId)
    }

    final override fun isLandscape(): Boolean {
        return active
    }

    /**
     * Counts ON_START, ON_RESUME and ON_PAUSE as foreground, since a paused screen has not yet
     * stopped. ON_CREATE, ON_STOP, ON_DESTROY and the initial ON_ANY count as background.
     */
    fun isInForeground(): Boolean {
        val state = lifecycleState
        return state == Lifecycle.Event.ON_PAUSE || state == Lifecycle.Event.ON_RESUME || state == Lifecycle.Event.ON_START
    }

    final override fun setLifecycleState(state: Lifecycle.Event) {
        lifecycleState = state
    }

    companion object {
        /**
         * Returns null when the shared connection is missing or not bound.
         */
        @JvmStatic
        val musicService: MusicService?
            get() {
                val connection = MusicServiceHolder.connection
                if (connection != null && connection.bound) {
                    return connection.service
                }
                return null
            }
    }
}
