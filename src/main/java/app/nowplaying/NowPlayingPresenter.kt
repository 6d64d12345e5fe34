/*
 * Runs the now-playing screen. When the view is set it registers its menu providers and screen
 * handlers. It builds the gesture, media-button and hidden-button definitions from the view
 * model's preferences, and rebuilds them whenever a bound preference or flow emits. All shared
 * state lives in viewModel (gestureActionState, buttonState, menuActionState, buttonItems,
 * mediaButtonsSource): pauseObservers fills buttonItems and rebuilds the definitions, and
 * resumeObservers empties all of them again. Most reactive updates go through refreshAllViews,
 * which has to rebuild buttonState and mediaButtonsSource before anything that reads them.
 */
package app.nowplaying

import prirelor.gmmp.R
import core.AppContext
import app.lifecycle.lifecycleEvents
import app.action.OpenSettingsAction as AddToFavoritesAction
import app.action.ScanAction as AddToLibAction
import app.action.JumpToTimeOption as AddToPlaylistAction
import app.action.DeleteFileOption as BlockAction
import app.action.ShareOption as ExpandAction
import app.action.ScanTrackAction as GoToGenreAction
import app.action.VolumeDialogOption as PlaybackRateAction
import app.action.AlbumInfoAction as PreferencesShowAction
import app.action.ForceMonoOption as RemoveAction
import app.action.ItemRefreshAction as RemoveAndDeleteAction
import app.action.SleepTimerOption as SetAlbumArtAction
import app.action.ArtistSyncAction as SyncAction
import app.action.ThemeAction
import app.action.LyricsLoadAction as ViewCountAction
import app.actions.ResourceUtils
import app.nav.screens.SearchAltPage
import app.event.AdStatusChangedEvent
import app.event.CountEvent
import app.event.CurrentTrackEvent
import app.event.GenericEvent
import app.event.QueueIndexEvent
import app.event.RefreshEvent
import app.event.AppEvent
import app.event.MenuResetEvent as ResetEvent
import app.dispatch3.MediaHelpers
import app.mediabutton.layoutMode
import app.gesture.GestureBinder
import app.input.DialAdjuster
import app.input.EmptyListener as GestureAdjustable
import app.logging.logDebug
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaSessionPresenter
import app.compat.createImageTransformation
import app.playinginfo.PlayingInfoPresenter
import app.callbacks.SettingsCallback
import app.dispatch2.FabShowAction
import app.dispatch4.SeekBarBinder
import app.ui.preferences.lifecycleFlow
import app.menu.MenuUpdater
import app.backstack.BackstackStore
import app.cast.CastMenuPresenter
import app.menu2.MainMenuController
import app.menu2.MenuHost
import app.menu2.SelectionSource
import app.helpers.bindPreference
import app.observe.bindToArtFrameState
import app.ui.menu.HelpMenuProvider
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.widgets.ListItem
import app.bookmark.settings.FileFilter2
import app.ads.view.AdBannerView
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent as ChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarStartChangeEvent as ClearEvent
import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent as ProgressChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarStopChangeEvent as SeekEvent
import app.viewmodel.BaseAdViewModel
import app.features.FeatureToggleEvent
import app.device.DeviceInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.cast.SharedCastContext as CastContext
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executors

/**
 * Presenter for PlaybackView; every handler it registers hangs off this one instance and its
 * viewModel.
 */
open class NowPlayingPresenter(context: Context) :
    BasePresenter<PlaybackView>(context) {
    /**
     * Built once with this presenter, and open so subclasses can supply their own screen model.
     */
    open val viewModel = CastNowPlayingScreen(this)

    /**
     * Picks the menu resource from layoutMode: LAYOUT_1 gets menu_status and every other mode gets
     * menu_status_left. It does not remove an earlier controller, so releaseResources removes the
     * existing NowPlayingMenuController handlers before calling it again.
     */
    fun addLayoutPresenter() {
        val presenter = if (viewModel.layoutMode == NowPlayingLayout.LAYOUT_1.id) {
            NowPlayingMenuController(context, R.menu.menu_status, viewModel)
        } else {
            NowPlayingMenuController(context, R.menu.menu_status_left, viewModel)
        }
        registerItem(MenuHost::class, presenter)
    }

    /**
     * With both arguments it applies one changed gesture. With either one null it reloads all
     * seven gestures, but then returns before re-registering, because the null gestureId ends it
     * at the check below.
     */
    fun updateGestures(actionId: Int?, gestureId: String?) {
        val actState = viewModel.gestureActionState
        val playbackView = getView() ?: return
        // A single changed gesture is applied directly; otherwise all gestures are reloaded from the preferences
        val changed = if (gestureId != null && actionId != null) {
            actState.setInt(actionId, gestureId)
        } else {
            actState.setInt(viewModel.swipeLeftPref.value, "swipe_left_1")
            actState.setInt(viewModel.swipeRightPref.value, "swipe_right_1")
            actState.setInt(viewModel.swipeDownPref.value, "swipe_down_1")
            actState.setInt(viewModel.swipeUpPref.value, "swipe_up_1")
            actState.setInt(viewModel.longPressPref.value, "long_press_1")
            actState.setInt(viewModel.tapSinglePref.value, "tap_single_1")
            actState.setInt(viewModel.tapDoublePref.value, "tap_double_1")
            true
        }
        // When setInt reports no change for the single gesture, the definitions and recognizer are
        // left as they are.
        if (!changed) {
            return
        }
        val ctx = context
        val actions = listOf(
            "swipe_left_1" to ctx.createImageTransformation(
                actState.getActionId("swipe_left_1"),
                playbackView
            ),
            "swipe_right_1" to ctx.createImageTransformation(
                actState.getActionId("swipe_right_1"),
                playbackView
            ),
            "swipe_down_1" to ctx.createImageTransformation(
                actState.getActionId("swipe_down_1"),
                playbackView
            ),
            "swipe_up_1" to ctx.createImageTransformation(
                actState.getActionId("swipe_up_1"),
                playbackView
            ),
            "long_press_1" to ctx.createImageTransformation(
                actState.getActionId("long_press_1"),
                playbackView
            ),
            "tap_single_1" to ctx.createImageTransformation(
                actState.getActionId("tap_single_1"),
                playbackView
            ),
            "tap_double_1" to ctx.createImageTransformation(
                actState.getActionId("tap_double_1"),
                playbackView
            ),
            "pan" to DialAdjuster(ctx)
        )
        // Any handler that is a GestureAdjustable is left out of the map, so its gesture has no
        // definition. Keys are unique, so toMap loses nothing.
        actState.definitions = actions
            .filterNot { it.second is GestureAdjustable }
            .toMap()
        if (gestureId == null) {
            return
        }
        // When changeFlag is false, onViewSet never registered a GestureBinder, so there is
        // nothing to re-register.
        if (!viewModel.changeFlag.value) {
            return
        }
        val h = findHandler(
            BaseAdViewModel::class,
            GestureBinder::class
        ) ?: return
        h.logDebug("Gesture definitions changed")
        // Clearing first keeps the recognizers of the old definitions from staying active next to
        // the new ones.
        h.recognizer.clearGestures()
        h.registerActions()
    }

    /**
     * Needs the view because both the button map and the button definition are built against it.
     * Returns without change when no view is set.
     */
    fun refreshActions() {
        val playbackView = getView() ?: return
        val mediaBtns = viewModel.buttonState
        val listBtns = viewModel.buildButtonMap(context, playbackView)
        // Map plus lets the right-hand pair win, so this entry replaces any play/pause entry
        // from buildButtonMap.
        mediaBtns.definitions = listBtns + (R.id.nowplaying_media_button_play_pause to MediaButtonDefinition(
            -1,
            R.drawable.themes,
            MediaHelpers.getCommandLabel(9),
            ThemeAction(3),
            2
        ))
        // mediaButtonsSource comes from the current title preference. The FAB's tap and long
        // press, the FAB icon and the assigned-action filtering all read it later.
        viewModel.mediaButtonsSource =
            viewModel.parseButton(viewModel.title.value)
                .toButtonDefinition(context, 99, playbackView)
    }

    /**
     * The metadata lines are set before the view check, so they are updated even when no view is
     * attached.
     */
    override fun onViewSet() {
        viewModel.layoutConfig.playingInfoMetadataLines =
            ListItem(0).also {
                it.setTitle(
                    titleRaw = viewModel.metadataLinesPref.value,
                    needsHighlight = false
                )
            }
        val playbackView = getView() ?: return
        val context = context
        registerItem(MenuHost::class, CastMenuPresenter(context.applicationContext, viewModel))
        addLayoutPresenter()
        registerItem(MenuHost::class, MainMenuController(SearchAltPage()))
        registerItem(
            MenuHost::class,
            HelpMenuProvider(context, "https://docs.example/p/help-now-playing.html")
        )
        // MenuUpdater gets the value of active at registration and keeps it.
        registerItem(BaseAdViewModel::class, MenuUpdater(this, playbackView, active))
        registerItem(BaseAdViewModel::class, SeekBarBinder(playbackView, this))
        registerItem(
            BaseAdViewModel::class,
            PlayingInfoPresenter(context, this, playbackView, viewModel)
        )
        registerItem(
            BaseAdViewModel::class,
            MediaSessionPresenter(playbackView, viewModel)
        )
        // The GestureBinder is registered only if changeFlag is true at this moment. A later
        // change of the flag does not add or remove it here.
        if (viewModel.changeFlag.value) {
            registerItem(
                BaseAdViewModel::class,
                GestureBinder(context, playbackView, viewModel)
            )
        }

        // Method references are passed, so each press reads mediaButtonsSource at press time. A
        // later refreshActions changes what the FAB does without registering it again.
        registerItem(BaseAdViewModel::class, FabShowAction(
            observer = playbackView,
            primaryProvider = ::onFabPressed,
            secondaryProvider = ::onFabLongPressed
        ))
        registerItem(BaseAdViewModel::class, BackstackStore(viewModel))
        // Drops any AdBannerView handler present after the registrations above.
        removeAdBanner()
    }

    /**
     * Finds hidden buttonItems whose action no visible button already offers. Only media buttons
     * of kind 0 count, and both their action and their long-press action count. If
     * buttonState.definitions is null, the set starts empty.
     */
    fun updateAssignedActions() {
        getView() ?: return
        val selectableDefinitions = viewModel.buttonState.definitions?.values?.flatMap {
            if (it.kind == 0) listOfNotNull(it.action, it.longPressAction) else emptyList()
        }?.toMutableSet() ?: LinkedHashSet()
        // The media-button source's actions count as reachable too, even though they are not in
        // buttonState.
        selectableDefinitions.addAll(
            listOfNotNull(
                viewModel.mediaButtonsSource?.action,
                viewModel.mediaButtonsSource?.longPressAction
            )
        )
        val selectionIds = selectableDefinitions
            .mapNotNull { (it as? SelectionSource)?.selectionIndex }
            .toSet()
        val colorCodes = selectableDefinitions
            .mapNotNull { (it as? ThemeAction)?.mode }
            .toSet()
        // ThemeAction items are matched by mode and all others by selectionIndex. Example:
        // hiddenButtonIds {12, 13} and a kind-0 button holding ThemeAction(200). Index 12
        // (ThemeAction(200)) is dropped and index 13 (ThemeAction(201)) stays, in buttonItems
        // order.
        val assignedList = viewModel.menuActionState
        // Hidden buttons whose action is not already reachable from a media button
        val customButtons = viewModel.buttonItems.filterIndexed { i, item ->
            viewModel.hiddenButtonIds.contains(i) &&
                (if (item is ThemeAction) item.mode !in colorCodes else item.selectionIndex !in selectionIds)
        }
        assignedList.definitions = customButtons
    }

    /**
     * Stops and removes any ad banner and hides loading. It then swaps the menu controller for one
     * that matches the current layoutMode and posts ResetEvent so listeners rebuild their menus.
     */
    open fun releaseResources() {
        getView()?.hideLoading()
        val ads = findHandler(BaseAdViewModel::class, AdBannerView::class)?.adConfig
        if (ads != null) {
            ads.stopAds()
            ads.pauseAds()
            ads.hideAds()
            removeHandlers(BaseAdViewModel::class, AdBannerView::class)
        }
        removeHandlers(MenuHost::class, NowPlayingMenuController::class)
        addLayoutPresenter()
        removeAdBanner()
        EventBus.getDefault().post(ResetEvent())
    }

    /**
     * buttonItems is filled only when a view exists. The index positions in this list are what
     * hiddenButtonIds refers to in updateAssignedActions.
     */
    override fun pauseObservers() {
        getView()?.let { playbackView ->
            viewModel.buttonItems = listOf(
                AddToFavoritesAction(),
                AddToLibAction(),
                SetAlbumArtAction(playbackView),
                ExpandAction(playbackView),
                RemoveAction(),
                SyncAction(playbackView),
                AddToPlaylistAction(playbackView),
                PlaybackRateAction(playbackView),
                RemoveAndDeleteAction(),
                ViewCountAction(null),
                PreferencesShowAction(context),
                GoToGenreAction(playbackView),
                ThemeAction(200),
                ThemeAction(201),
                BlockAction(playbackView)
            )
        }
        // The order matters: updateAssignedActions reads the buttonState.definitions and
        // mediaButtonsSource set by refreshActions, and the buttonItems filled just above.
        refreshActions()
        updateGestures(null, null)
        updateAssignedActions()
        super.pauseObservers()
        // Only for screens with aspectRatio of at least 1.8 that are not tablets and not active. A
        // ratio of 2.0 passes and 1.78 does not. LAYOUT_1 uses the doubled margin, and missing
        // resources fall back to 0.
        if (aspectRatio >= 1.8f && !DeviceInfo.isTablet() && !active) {
            val layoutLeft = viewModel.layoutMode == NowPlayingLayout.LAYOUT_1.id
            val extraPadding = getView()
            val targetResId =
                if (layoutLeft) R.dimen.single_item_margin_left_twice else R.dimen.single_item_margin_left
            extraPadding?.scrollTo(
                AppContext.resources?.getDimension(targetResId)?.toInt() ?: 0
            )
            val hPadding = AppContext.resources?.getDimension(R.dimen.compat_margin2)
            getView()?.showError(hPadding?.toInt() ?: 0)
        }
        val extraButtonsHidden = viewModel.areExtraButtonsHidden()
        // Outside LAYOUT_1 the list is refreshed only when the extra buttons are hidden.
        if (!active && viewModel.layoutMode != NowPlayingLayout.LAYOUT_1.id && extraButtonsHidden) {
            getView()?.refreshList()
        }
        // In LAYOUT_1 the FAB is shown when the extra buttons are hidden or the media-button
        // source has kind 8, and hidden otherwise. Nothing happens if no FabShowAction is
        // registered.
        if (!active && viewModel.layoutMode == NowPlayingLayout.LAYOUT_1.id) {
            val h = findHandler(BaseAdViewModel::class, FabShowAction::class)
            if (h != null) {
                val src = viewModel.mediaButtonsSource
                h.fabHost.setFabVisible(extraButtonsHidden || src?.kind == 8)
            }
        }
    }

    /**
     * Tracks a seek gesture: start clears userProgress to -1, each progress change stores the
     * value, and stop posts it scaled by 1000 (42 becomes 42000). Other ChangeEvent types are
     * ignored.
     */
    fun handlePlaybackEvent(event: ChangeEvent) {
        val sk = viewModel.seekBarState
        when (event) {
            is ClearEvent -> {
                sk.userProgress = -1
            }
            is SeekEvent -> {
                GenericEvent.postData(13, sk.userProgress * 1000)
            }
            is ProgressChangeEvent -> {
                sk.userProgress = event.progress
            }
        }
    }

    /**
     * Does nothing without a view or without a registered banner handler. Otherwise it stops,
     * pauses and hides the ads before it removes the handler.
     */
    fun removeAdBanner() {
        getView() ?: return
        // Removes the ad banner handler whenever one is registered
        val ads = findHandler(
            BaseAdViewModel::class,
            AdBannerView::class
        )?.adConfig ?: return
        ads.stopAds()
        ads.pauseAds()
        ads.hideAds()
        removeHandlers(BaseAdViewModel::class, AdBannerView::class)
    }

    /**
     * refreshActions comes first because the later steps read the buttonState.definitions and
     * mediaButtonsSource it rebuilds. RefreshEvent is posted last, once everything here is up to
     * date.
     */
    fun refreshAllViews() {
        refreshActions()
        findHandler(
            BaseAdViewModel::class,
            MediaSessionPresenter::class
        )?.refreshSelection()
        val h = findHandler(
            BaseAdViewModel::class,
            FabShowAction::class
        )
        val src = viewModel.mediaButtonsSource
        if (h != null && src != null) {
            // The FAB icon follows the media-button source. Without a source or a FAB handler, the
            // icon stays as it was.
            h.fabHost.setFabIconRes(src.drawableResId)
        }
        showMatchingButtons()
        hideMatchingButtons()
        updateAssignedActions()
        EventBus.getDefault().post(RefreshEvent())
    }

    /**
     * Runs after super, then sets every definition list to empty rather than null. The null checks
     * in hideMatchingButtons and showMatchingButtons then pass, and they find nothing to match.
     */
    final override fun resumeObservers() {
        super.resumeObservers()
        viewModel.apply {
            gestureActionState.definitions = emptyMap()
            buttonState.definitions = emptyMap()
            menuActionState.definitions = emptyList()
            buttonItems = emptyList()
        }
    }

    /**
     * Acts only when the computed art style differs from the stored one. The new style is stored
     * even when no PlayingInfoPresenter is registered and the method returns early.
     */
    fun updateLinkedState() {
        val update = viewModel.createLayoutConfig()
        if (viewModel.layoutConfig.artStyle != update) {
            viewModel.layoutConfig.artStyle = update
            val artPresenter = findHandler(
                BaseAdViewModel::class,
                PlayingInfoPresenter::class
            ) ?: return
            val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
            if (track != null) {
                // Clearing artLoaded makes the art load again, in the new style. Without a sticky
                // CurrentTrackEvent nothing is rebound.
                viewModel.layoutConfig.artLoaded = false
                artPresenter.refreshAlbumArt()
            }
        }
    }

    /**
     * Runs on the main thread because it updates views. While the screen is not in the foreground,
     * queue index changes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: QueueIndexEvent) {
        if (isInForeground()) {
            hideMatchingButtons()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: AdStatusChangedEvent) {
        removeAdBanner()
        if (isInForeground()) {
            findHandler(BaseAdViewModel::class, AdBannerView::class)?.loadAd()
        }
    }

    /**
     * Runs on a background thread and touches no view. A missing sticky FileFilter2 counts as not
     * pending. RefreshEvent is posted only when the pending flag really changes.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: CurrentTrackEvent) {
        val ev = EventBus.getDefault().getStickyEvent(
            FileFilter2::class.java
        )
        val pending = ev?.pending ?: false
        if (viewModel.showTimeRemainingInitial == pending) {
            return
        }
        viewModel.showTimeRemainingInitial = pending
        EventBus.getDefault().post(RefreshEvent())
    }

    /**
     * Main thread, foreground only, like the queue-index handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: CountEvent) {
        if (isInForeground()) {
            showMatchingButtons()
        }
    }

    /**
     * Enables or disables every media button drawn with repeat1, keyed by its id. A button is
     * skipped when no view is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FeatureToggleEvent) {
        if (isInForeground()) {
            val enabled = event.enabled
            viewModel.buttonState.definitions
                ?.filter {
                it.value.drawableResId == R.drawable.repeat1
            }?.forEach {
                val view = getView() ?: return@forEach
                view.setItemEnabled(it.key, enabled)
            }
        }
    }

    /**
     * final, so subclasses cannot drop these two subscriptions.
     */
    final override fun onStart(owner: LifecycleOwner) {
        owner.lifecycleFlow(viewModel.castActionFlow)
            .subscribe { refreshAllViews() }
        // The metadata lines follow their setting from each start (back from the page's Select
        // metadata page too): a changed model replaces the lines and is shown.
        owner.bindToArtFrameState(viewModel.metadataLinesPref)
            .subscribe { SettingsCallback(this, 4)(it) }
    }

    /**
     * Calls super first so the base observers are bound before the cast listener can call
     * refreshAllViews.
     */
    final override fun bindObservers(owner: LifecycleOwner) {
        super.bindObservers(owner)
        // The success listener runs refreshAllViews once the shared CastContext is available. All
        // calls share one single-thread executor.
        CastContext.getSharedInstance(
            context.applicationContext,
            castExecutor
        ).addOnSuccessListener {
            viewModel.castContext = it
            refreshAllViews()
            // The menus were built without it: rebuilt, they show the cast button.
            EventBus.getDefault().post(AppEvent())
        }
    }

    /**
     * Each gesture preference passes its new value and its own key, so only that gesture is
     * updated. changeFlag passes nulls, which reloads all seven gestures.
     */
    final override fun onCreate(owner: LifecycleOwner) {
        // The screen's behaviours (playing info, seek bar, media buttons ...) observe its lifecycle.
        super.onCreate(owner)
        viewModel.changeFlag.bindPreference(owner.lifecycle.lifecycleEvents())
            .subscribe { updateGestures(null, null) }
        viewModel.swipeLeftPref.bindPreference(owner.lifecycle.lifecycleEvents())
            .subscribe { updateGestures(it, "swipe_left_1") }
        viewModel.swipeRightPref.bindPreference(owner.lifecycle.lifecycleEvents())
            .subscribe { updateGestures(it, "swipe_right_1") }
        viewModel.swipeDownPref.bindPreference(owner.lifecycle.lifecycleEvents())
            .subscribe { updateGestures(it, "swipe_down_1") }
        viewModel.swipeUpPref.bindPreference(owner.lifecycle.lifecycleEvents())
            .subscribe { updateGestures(it, "swipe_up_1") }
        viewModel.longPressPref.bindPreference(owner.lifecycle.lifecycleEvents())
            .subscribe { updateGestures(it, "long_press_1") }
        viewModel.tapSinglePref.bindPreference(owner.lifecycle.lifecycleEvents())
            .subscribe { updateGestures(it, "tap_single_1") }
        viewModel.tapDoublePref.bindPreference(owner.lifecycle.lifecycleEvents())
            .subscribe { updateGestures(it, "tap_double_1") }
        owner.lifecycleFlow(viewModel.currentTrackFlow())
            .subscribe { refreshAllViews() }
        viewModel.castStatePref.bindPreference(owner.lifecycle.lifecycleEvents())
            .subscribe { refreshAllViews() }
        owner.lifecycleFlow(viewModel.artFlow())
            .subscribe { updateLinkedState() }
        owner.lifecycleFlow(viewModel.buttonStateFlow)
            .subscribe { refreshAllViews() }
        owner.lifecycleFlow(viewModel.scanFlow)
            .subscribe { refreshAllViews() }
        owner.lifecycleFlow(viewModel.layoutFlow)
            .subscribe { refreshAllViews() }
        owner.lifecycleFlow(viewModel.nowPlayingFlow)
            .subscribe { refreshAllViews() }
        // One subscription per button preference, each leading to a full refresh.
        viewModel.buttonPrefs.forEach { p ->
            owner.lifecycleFlow(p)
                .subscribe { refreshAllViews() }
        }
        owner.lifecycleFlow(viewModel.title)
            .subscribe { refreshAllViews() }
        // A change to the hidden-button names only recomputes the assigned actions, without a full
        // refresh.
        owner.lifecycleFlow(viewModel.hiddenButtonNames)
            .subscribe { updateAssignedActions() }
        // Run once so the screen is built before any flow emits.
        updateLinkedState()
        refreshAllViews()
    }

    /**
     * LAYOUT_1 maps to now_playing_header_page and LAYOUT_2 to now_playing_header_page3. Every
     * other mode falls back to now_playing_header_page2.
     */
    override val layoutResId: Int get() =
        when (viewModel.layoutMode) {
            NowPlayingLayout.LAYOUT_1.id -> {
                R.layout.now_playing_header_page
            }

            NowPlayingLayout.LAYOUT_2.id -> {
                R.layout.now_playing_header_page3
            }

            else -> {
                R.layout.now_playing_header_page2
            }
        }

    class Factory : PresenterViewModel<NowPlayingPresenter>()

    private companion object {
        val castExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * Does nothing when there is no media-button source or it has no action.
     */
    private fun onFabPressed() {
        viewModel.mediaButtonsSource?.action?.execute()
    }

    /**
     * Does nothing when the source has no long-press action.
     */
    private fun onFabLongPressed() {
        viewModel.mediaButtonsSource?.longPressAction?.execute()
    }

    /**
     * Buttons are matched by their label text against the resolved toggle_repeat string, not by
     * id. Each match gets the current queue index through updateCount. Nothing happens when there
     * are no definitions or no view.
     */
    fun hideMatchingButtons() {
        val index = QueueIndexEvent.getIndex()
        val defs = viewModel.buttonState.definitions ?: return
        defs
            .filterValues { it.label == ResourceUtils.getString(R.string.toggle_repeat) }
            .forEach {
                getView()?.updateCount(it.key, index)
            }
    }

    /**
     * Same label matching as hideMatchingButtons, but against the shuffle label, pushing the
     * current shuffle count.
     */
    fun showMatchingButtons() {
        // Reads the current count once before the loop, so every matching button gets the same
        // value.
        val count = CountEvent.getCount()
        val defs = viewModel.buttonState.definitions ?: return
        defs
            .filterValues { it.label == ResourceUtils.getString(R.string.toggle_shuffle) }
            .forEach {
                getView()?.updateProgress(it.key, count)
            }
    }
}
