/*
 * Keeps per-presenter behaviors in lists keyed by a category class and routes menu, key,
 * selection, context-menu, action-mode and transition requests to them. Lifecycle events reach
 * onInternalLifecycleEvent, which hands them to PresenterLifecycle.Dispatcher and then calls
 * onAttach after ON_CREATE. onCreate registers on the event bus and adds the lifecycle behaviors
 * as owner observers, so behaviors need to be added before the owner is created. setView runs
 * onViewAttached then onViewReady for a non-null view, and onDestroy unregisters, clears the view,
 * detaches every behavior and empties the map.
 */
package prirelor.gmmp.ui.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.PopupMenu
import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.iterator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import ad.KeyBehavior
import a9.ArtistHelpers
import app.support.ErrorLogger
import settings.UiSettings
import ea.ServiceHelper
import ff.ThemeConfig
import ff.ThemeManager
import fb.PresenterOwner
import g9.MusicServiceHolder
import prirelor.gmmp.R
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.settings.metadataselect.MetadataSelectPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.PresenterLifecycle
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.PlayingInfoBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import ie.Debuggable
import k9.EventBusSubscriber
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import ke.ObservableItem
import transition.TransitionSharedElement as ContainerItem
import transition.ContainerParams
import pd.MenuBehavior
import pd.SelectionBehavior
import contextmenu.ContextMenuBehavior
import rd.ContextMenuCallback
import rd.ContextMenuClickListener
import x8.MenuChangedEvent
import x8.ShowContextMenuEvent
import xc.MenuItemBehavior
import app.helpers.LogTagged as Loggable
import yc.ActionModeBehavior
import yc.CancelActionModeEvent
import yc.StartActionModeEvent
import kotlin.reflect.KClass
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * V is the owner type held in view.
 */
abstract class BasePresenter<V : PresenterOwner>(
        val context: Context
) : PresenterLifecycle, EventBusSubscriber, Loggable, Debuggable {

    /**
     * isActive counts ON_ANY as inactive, so the presenter reads as inactive until this holds a
     * start, resume or pause event.
     */
    override var lifecycleState: Lifecycle.Event = Lifecycle.Event.ON_ANY

    /** Data **/

    val helper: ServiceHelper = ServiceHelper(context.applicationContext)


    @JvmField
    var view: V? = null

    @JvmField
    var arguments: Bundle? = null

    /** Behaviors: State **/

    override var debugEnabled = false

    /**
     * Each list keeps insertion order, which sets the order behaviors are asked in; findBehavior
     * and removeBehaviors then match an exact runtime class inside one category list.
     */
    protected val behaviors = HashMap<KClass<out MenuItemBehavior>, MutableList<MenuItemBehavior>>()

    override var lifecycleOwner: LifecycleOwner? = null

    @get:LayoutRes abstract val layoutId: Int

    open fun setArguments(args: Bundle) {
        arguments = args
    }

    fun applyTransition(container: ContainerItem, returns: Boolean) {
        // The nullable cast turns a missing TransitionBehavior into null, so the call below is
        // skipped instead of failing.
        val tb = findBehavior(
                LifecycleBehavior::class,
                TransitionBehavior::class) as TransitionBehavior?

        tb?.putSharedElement(container, returns)
    }


    fun refreshPlayingInfo() {
        val playingInfo = findBehavior(
                LifecycleBehavior::class,
                PlayingInfoBehavior::class
        ) as PlayingInfoBehavior?

        playingInfo?.apply {
            // Lines are pushed only when current metadata exists, while the forced metadata update
            // below runs either way.
            val metadata = state.current().metadata
            metadata?.let { view.updateLines(metadata) }
            updateMetadata(force = true)
        }
    }

    /** Behaviors **/

    fun cancelActionMode() {
        // Finishes every action-mode behavior, not only the first; back press and
        // CancelActionModeEvent both end up here.
        getBehaviors(ActionModeBehavior::class)?.forEach { (it as ActionModeBehavior<*>).finish() }
    }

    @UiThread open fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val menuBehaviors = getBehaviors(MenuBehavior::class)
        // A null or empty list leaves the menu untouched.
        if (menuBehaviors?.isNotEmpty() == true)
            menuBehaviors.forEach { (it as MenuBehavior).inflateMenu(menu, inflater) }
    }

    fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The container's current fragment gets the first chance at the item before any menu
        // behavior sees it.
        val containerBehavior = getBehaviors(FragmentContainerBehavior::class)?.firstOrNull() as? FragmentContainerBehavior
        if (containerBehavior != null) {
            val tag = containerBehavior.state.current().tag
            if (containerBehavior.container.onFragmentMenuItemSelected(tag, menuItem)) {
                return true
            }
        }

        val menuBehaviors = getBehaviors(MenuBehavior::class) ?: return false
        // any stops at the first behavior returning true, so later menu behaviors are not asked.
        return menuBehaviors.any { (it as MenuBehavior).onMenuItemSelected(menuItem, menuItem.itemId) }
    }

    open fun resumeBehaviors() {
        // Each lifecycle behavior is reset in insertion order; pauseBehaviors below releases them
        // in the same order.
        getBehaviors(LifecycleBehavior::class)?.forEach { (it as LifecycleBehavior).onReset() }
    }

    open fun pauseBehaviors() {
        getBehaviors(LifecycleBehavior::class)?.forEach { (it as LifecycleBehavior).release() }
    }

    @MainThread
    fun setView(view: V?) {
        // Passing null only clears the reference; neither hook runs, which is how onDestroy
        // detaches the view.
        this.view = view
        if (view != null) {
            onViewAttached()
            onViewReady()
        }
    }

    @UiThread open fun onBackPressed() {
        cancelActionMode()
    }

    open fun getTransitionInfo(): ContainerParams? {
        val tb = findBehavior(
                LifecycleBehavior::class,
                TransitionBehavior::class)
        // Null is returned when no lifecycle behavior is exactly a TransitionBehavior.
        return if (tb is TransitionBehavior) {
            val state = tb.state
            ContainerParams(tb.getSharedElements(),
                    state.enterTransition(),
                    state.exitTransition(),
                    state.sharedTransition(),
                    state.returnTransition())
        } else {
            null
        }
    }

    open fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        val behaviors = getBehaviors(KeyBehavior::class)
        var keyHandled = false
        if (behaviors?.isNotEmpty() == true) {
            for (behavior in behaviors) {
                // The first behavior that handles the key wins and the loop stops; with no key
                // behaviors the result stays false.
                if ((behavior as KeyBehavior).handleKey(keyCode, event)) {
                    keyHandled = true
                    break
                }
            }
        }
        return keyHandled
    }


    @MainThread fun handleItemSelection(item: ObservableItem) {
        val actionModeBehavior = getBehaviors(
                ActionModeBehavior::class
        )?.firstOrNull() as ActionModeBehavior<*>?

        if (actionModeBehavior?.actionMode != null) {
            actionModeBehavior.select(item)
        } else {
            getBehaviors(SelectionBehavior::class)?.forEach {
                if ((it as SelectionBehavior).onItemSelected(context, item))
                    // Stops at the first selection behavior that consumes the item.
                    return
            }
        }
    }

    // In metadata select mode the menu items are posted as an event instead of being shown in a popup
    @MainThread fun showItemMenu(item: ObservableItem) {
        if (isMetadataSelect()) {
            // Items that cannot carry a context menu are ignored in this mode.
            if (item !is ContextMenuObservableItem) return

            // map is used only for its side effect: one ShowContextMenuEvent is posted per
            // context-menu behavior.
            getBehaviors(
                    ContextMenuBehavior::class
            )?.map {
                val behavior = it as ContextMenuBehavior
                val onItemSelected = this::onContextMenuItemSelected
                // The popup has no anchor and is never shown; it only serves to inflate the menu
                // resources into a Menu whose items can be copied out.
                val popupMenu = PopupMenu(behavior.context, null)
                // A per-item menu from menuResProvider takes precedence over the fixed menuRes.
                popupMenu.inflate(behavior.menuResProvider?.invoke(item) ?: behavior.menuRes)
                if (behavior.showSelectOption) {
                    popupMenu.inflate(R.menu.menu_gm_context_select)
                }
                behavior.menuPreparer?.invoke(item, popupMenu.menu)

                val menuItems = ArrayList<MenuItem>()
                for (menuItem in popupMenu.menu) {
                    menuItems.add(menuItem)
                }
                val contextMenuItems = ArtistHelpers.toContextMenuItems(menuItems)
                // Title falls back from the behavior's title to the item's menu title, then to an
                // empty string.
                val title = behavior.title ?: item.menuTitle()?.toString() ?: ""
                // Picks in the posted menu come back through onContextMenuItemSelected with this
                // item.
                val callback = ContextMenuCallback(onItemSelected, item, contextMenuItems)
                EventBus.getDefault().post(ShowContextMenuEvent(title, contextMenuItems, callback))
            }

        } else {
            startActionMode(item)
        }
    }

    fun showContextMenu(item: ContextMenuObservableItem) {
        val actionModeBehavior = getBehaviors(ActionModeBehavior::class)?.firstOrNull() as ActionModeBehavior<*>?
        if (actionModeBehavior?.actionMode == null) {
            getBehaviors(
                    ContextMenuBehavior::class
            )?.map {
                val behavior = it as ContextMenuBehavior
                val onItemSelected = this::onContextMenuItemSelected
                val anchor = item.menuButton()
                // Items without a menu button get no popup, since PopupMenu needs an anchor view
                // here.
                if (anchor != null) {
                    try {
                        val behaviorContext = behavior.context
                        // If ThemeManager has no instance the !! throws; the catch below logs it
                        // and the remaining behaviors still get their turn.
                        val popupTheme = ThemeManager.getInstance(behaviorContext)!!.config.popupTheme
                        val popupMenu = PopupMenu(ContextThemeWrapper(behaviorContext, popupTheme), anchor)
                        popupMenu.inflate(behavior.menuResProvider?.invoke(item) ?: behavior.menuRes)
                        behavior.menuPreparer?.invoke(item, popupMenu.menu)
                        popupMenu.setOnMenuItemClickListener(ContextMenuClickListener(item, onItemSelected))
                        popupMenu.show()
                    } catch (e: Throwable) {
                        ErrorLogger.logError("safeRun", e.message, e)
                    }
                }
            }
        }
    }

    fun onContextMenuItemSelected(item: ContextMenuObservableItem, menuItem: MenuItem): Boolean {
        // The select entry switches to action mode only when the item is also an ObservableItem;
        // otherwise it falls through to the selection behaviors.
        if (menuItem.itemId == R.id.menuContextSelectActionMode && item is ObservableItem) {
            startActionMode(item)
            return true
        }

        getBehaviors(SelectionBehavior::class)?.forEach {
            if ((it as SelectionBehavior).onContextMenuItemSelected(context, item, menuItem))
                return true
        }

        return false
    }

    fun startActionMode(item: ObservableItem) {
        // Only the first action-mode behavior is used.
        val actionModeBehavior = getBehaviors(ActionModeBehavior::class)?.firstOrNull()
        if (actionModeBehavior is ActionModeBehavior<*>) {
            if (actionModeBehavior.actionMode == null) {
                // The start event is posted only when no action mode exists yet; the item is
                // selected below in both cases.
                EventBusSubscriber.EventBusSubscriberUtil.postEvent(
                        StartActionModeEvent(
                                actionModeBehavior
                        )
                )
            }

            actionModeBehavior.select(item)
        }
    }

    fun isActive(): Boolean {
        val state = lifecycleState
        // Start, resume and pause count as active; create, stop, destroy and ON_ANY do not.
        return state == Lifecycle.Event.ON_PAUSE || state == Lifecycle.Event.ON_RESUME || state == Lifecycle.Event.ON_START
    }

    /**
     * ON_ANY makes this receive every owner event, so onAttach runs only after ON_CREATE has gone
     * through the dispatcher.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onInternalLifecycleEvent(source: LifecycleOwner, event: Lifecycle.Event) {
        PresenterLifecycle.Dispatcher.dispatch(this, source, event)
        if (event == Lifecycle.Event.ON_CREATE) {
            onAttach(source)
        }
    }


    @MainThread override fun onCreate(lifecycleOwner: LifecycleOwner) {
        EventBusSubscriber.EventBusSubscriberUtil.register(this)
        // Behaviors added after this point are not registered as owner observers.
        getBehaviors(LifecycleBehavior::class)?.forEach {
            lifecycleOwner.lifecycle.addObserver(it as LifecycleBehavior)
        }
    }

    /**
     * The presenter is attached to its owner: called once the owner's create has been handled
     * (after onCreate, subclasses' included); subscriptions bound to the owner start here.
     */
    open fun onAttach(lifecycleOwner: LifecycleOwner) {
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        // Unregistering first keeps bus events from reaching a presenter that is being torn down.
        EventBusSubscriber.EventBusSubscriberUtil.unregister(this)

        setView(null)

        // onDetach runs over a copy, so changes to the map during detaching do not disturb the
        // loop; HashMap gives no fixed order across categories.
        val tmpBehaviors = ArrayList<MenuItemBehavior>()
        for ((_, typeBehaviors) in behaviors) {
            tmpBehaviors.addAll(typeBehaviors)

        }
        for (behavior in tmpBehaviors) {
            behavior.onDetach()
        }

        behaviors.clear()
    }

    override fun onResume(lifecycleOwner: LifecycleOwner) {

    }

    override fun onPause(lifecycleOwner: LifecycleOwner) {

    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {

    }

    override fun onStop(lifecycleOwner: LifecycleOwner) {
        // Stopping ends any open action mode on every action-mode behavior.
        getBehaviors(ActionModeBehavior::class)?.forEach { (it as ActionModeBehavior<*>).finish() }
    }

    open fun isMetadataSelect(): Boolean {
        // True only for MetadataSelectPresenter instances unless a subclass overrides it.
        return this is MetadataSelectPresenter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(cancelEvent: CancelActionModeEvent) {
        cancelActionMode()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(menuChangedEvent: MenuChangedEvent) {
        // Toolbar menus are refreshed only while active, so inactive presenters skip menu changes.
        if (isActive()) {
            getBehaviors(LifecycleBehavior::class)?.filterIsInstance<ToolbarBehavior>()?.forEach { it.refreshMenu() }
        }
    }

    /** Member Helpers **/

    open fun hasMenuBehaviors(): Boolean {
        // A missing list gives false, the same as an empty one.
        getBehaviors(MenuBehavior::class)?.isNotEmpty()?.let {
            return it
        }
        return false
    }

    fun addBehavior(type: KClass<out MenuItemBehavior>, behavior: MenuItemBehavior) {
        // The list is created on first use; duplicates are not checked, so a behavior added twice
        // is called twice.
        if (!behaviors.containsKey(type)) {
            behaviors[type] = ArrayList()
        }

        behaviors[type]?.add(behavior)
    }

    fun getBehaviors(type: KClass<out MenuItemBehavior>): MutableList<MenuItemBehavior>? {
        return behaviors[type]
    }

    /** The behaviors kept under [type] (as getBehaviors). */
    fun findBehaviors(type: KClass<out MenuItemBehavior>): MutableList<MenuItemBehavior>? = getBehaviors(type)

    fun findBehavior(
            type: KClass<out MenuItemBehavior>,
            findType: KClass<out MenuItemBehavior>): MenuItemBehavior? {
        // Class equality is exact, so a subclass of findType does not match.
        return getBehaviors(type)?.firstOrNull { it::class == findType }
    }

    /** UI Helpers **/

    fun getString(@StringRes resId: Int): String {
        return context.getString(resId)
    }

    override val logTag: String get() = Loggable.LogTagDefaults.tagFor(this)

    @MainThread open fun onViewAttached() {
        // Debug flag and aspect ratio are set before the view check, so they change even when the
        // check throws.
        debugEnabled = UiSettings.debugEnabled
        aspectRatio = ArtistHelpers.aspectRatio(context.resources)
        ArtistHelpers.logDebug(this, "aspect ratio is $aspectRatio")

        // setView calls this only with a non-null view, so the throw is reachable only through
        // direct calls.
        if (view == null) {
            throw IllegalStateException("View must be set before onInitialized is called")
        }

        val tag = Loggable.LogTagDefaults.tagFor(this)
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, "ON_VIEW_ATTACHED")
        }
    }

    open fun onViewReady() {
    }

    /**
     * Holds 1.67 until onViewAttached replaces it with the ratio from the resources.
     */
    var aspectRatio = 1.67f

    fun getSettingsHolder(): ThemeConfig {
        // Throws if ThemeManager returns no instance for this context.
        return ThemeManager.getInstance(context)!!.config
    }

    fun removeBehaviors(type: KClass<out MenuItemBehavior>,
                        removeType: KClass<out MenuItemBehavior>) {
        // Removes every entry of exactly removeType; does nothing when the category has no list.
        getBehaviors(type)?.removeAll { it::class == removeType }
    }

    /** The bound music service, when there is one. */
    fun currentService(): MusicService? = musicService

    companion object {
        /**
         * Shared by all presenters and read fresh on each access: null when there is no service
         * helper or it is not bound.
         */
        val musicService: MusicService?
            @JvmStatic get() {
                val serviceHelper = MusicServiceHolder.serviceHelper
                return if (serviceHelper != null && serviceHelper.isBound) {
                    serviceHelper.service
                } else null
            }
    }
}
