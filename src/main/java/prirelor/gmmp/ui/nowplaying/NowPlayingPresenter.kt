/*
 * Drives the now-playing screen: it wires preference streams to observers, installs menu and
 * lifecycle behaviors on the view, and keeps media buttons, the fab, gestures and the overflow
 * menu consistent with each other. All shared data lives in state, which the observers, behaviors
 * and these methods read and write. onCreate subscribes to the preference streams and calls
 * setupUi, onViewReady installs the behaviors, and onStart reloads the whole screen whenever the
 * layout preference emits. pauseBehaviors builds the action list and button maps before calling
 * the base class, and resumeBehaviors empties them after it. Bus events for shuffle, repeat and
 * immersive mode only touch the view while the presenter is active.
 */
package prirelor.gmmp.ui.nowplaying

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import a9.ArtistHelpers

import be.PlaybackMenuBehavior

import c9.StringResources

import com.google.android.gms.cast.framework.CastContext

import settings.UiSettings

import ec.MenuActions

import ed.NoAction
import ed.PanAction

import app.ui.base.PresenterViewModel as PresenterFactoryBase

import fd.MediaButtonInfo

import fe.ImmersiveEvent

import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.gesture.GestureBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.mediabutton.MediaButtonBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.PlayingInfoBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.seekbar.SeekBarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior

import he.MetadataLinesModel

import ic.ButtonStyleObserver
import ic.ColorObserver
import ic.DoubleTapGestureObserver
import ic.FabActionObserver
import ic.GesturesEnabledObserver
import ic.LongPressGestureObserver
import ic.MediaButtonObserver
import ic.MetadataLinesObserver
import ic.MetadataStyleObserver
import ic.NowPlayingMenuBehavior
import ic.NowPlayingState
import ic.SeekBarStyleObserver
import ic.SeekBarView
import ic.SingleTapGestureObserver
import ic.SwipeDownGestureObserver
import ic.SwipeLeftGestureObserver
import ic.SwipeRightGestureObserver
import ic.SwipeUpGestureObserver
import ic.ThemeObserver
import ic.ToolbarStyleObserver
import ic.TransitionObserver

import ld.SeekBarChangeListener

import org.greenrobot.eventbus.ThreadMode

import pd.ActionMenuBehavior
import pd.MenuAction
import pd.MenuBehavior

import ud.HelpMenuBehavior

import app.core.AppResources

import w6.f_2

import wc.AddToPlaylistAction
import wc.CastAction
import wc.CommandAction
import wc.DeleteAction
import wc.DetailsAction
import wc.EditTagsAction
import wc.EqualizerAction
import wc.GoToAlbumAction
import wc.GoToArtistAction
import wc.LyricsAction
import wc.SearchAction
import wc.SettingsAction
import wc.ShareAction
import wc.SleepTimerAction

import x8.NowPlayingReloadedEvent
import x8.NowPlayingUpdatedEvent
import x8.PlaybackCommand
import x8.RepeatChangeEvent
import x8.ShuffleChangeEvent
import x8.TrackChangedEvent

import y8.RxScopes
import y8.RxSubscriptions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Presenter for a SeekBarView that also receives seek bar changes itself, which is why it passes
 * itself to SeekBarBehavior.
 */
open class NowPlayingPresenter(context: Context) : BasePresenter<SeekBarView>(context),
    SeekBarChangeListener {
    /**
     * Holds everything the screen shares: preferences, button maps, gesture actions, overflow
     * actions and seek position; it is given this presenter at construction.
     */
    open val state = NowPlayingState(this)

    /**
     * Each preference stream gets its own observer built on this presenter. The first nine streams
     * go through androidx.activity.e_2.l with the owner, and the rest go through RxScopes.bind
     * with a scope built from the owner's lifecycle. updateArtStyle and setupUi run only after
     * every subscription is in place.
     */
    final override fun onCreate(lifecycleOwner: LifecycleOwner) {
        RxSubscriptions.subscribe(
            androidx.activity.e_2.l(lifecycleOwner, state.metadataLinesPref()),
            MetadataLinesObserver(this)
        )
        RxSubscriptions.subscribe(
            androidx.activity.e_2.l(lifecycleOwner, state.gesturesEnabled),
            GesturesEnabledObserver(this)
        )
        RxSubscriptions.subscribe(
            androidx.activity.e_2.l(lifecycleOwner, state.swipeLeftGesture),
            SwipeLeftGestureObserver(this)
        )
        RxSubscriptions.subscribe(
            androidx.activity.e_2.l(lifecycleOwner, state.swipeRightGesture),
            SwipeRightGestureObserver(this)
        )
        RxSubscriptions.subscribe(
            androidx.activity.e_2.l(lifecycleOwner, state.swipeDownGesture),
            SwipeDownGestureObserver(this)
        )
        RxSubscriptions.subscribe(
            androidx.activity.e_2.l(lifecycleOwner, state.swipeUpGesture),
            SwipeUpGestureObserver(this)
        )
        RxSubscriptions.subscribe(
            androidx.activity.e_2.l(lifecycleOwner, state.longPressGesture),
            LongPressGestureObserver(this)
        )
        RxSubscriptions.subscribe(
            androidx.activity.e_2.l(lifecycleOwner, state.singleTapGesture),
            SingleTapGestureObserver(this)
        )
        RxSubscriptions.subscribe(
            androidx.activity.e_2.l(lifecycleOwner, state.doubleTapGesture),
            DoubleTapGestureObserver(this)
        )
        RxSubscriptions.subscribe(
            RxScopes.bind(
                state.themeChanges(),
                autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)
            ),
            ThemeObserver(this)
        )
        RxSubscriptions.subscribe(
            RxScopes.bind(
                state.colorChanges(),
                autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)
            ),
            ColorObserver(this)
        )
        RxSubscriptions.subscribe(
            RxScopes.bind(
                state.seekBarStyle,
                autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)
            ),
            SeekBarStyleObserver(this)
        )
        RxSubscriptions.subscribe(
            RxScopes.bind(
                state.toolbarStyle,
                autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)
            ),
            ToolbarStyleObserver(this)
        )
        RxSubscriptions.subscribe(
            RxScopes.bind(
                state.metadataStyle,
                autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)
            ),
            MetadataStyleObserver(this)
        )
        RxSubscriptions.subscribe(
            RxScopes.bind(
                state.buttonStyle,
                autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)
            ),
            ButtonStyleObserver(this)
        )
        // Each media button preference gets its own MediaButtonObserver, so n preferences create n
        // subscriptions.
        state.mediaButtonPrefs().forEach {
            RxSubscriptions.subscribe(
                RxScopes.bind(
                    it,
                    autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)
                ),
                MediaButtonObserver(this)
            )
        }

        RxSubscriptions.subscribe(
            RxScopes.bind(
                state.fabActionPref(),
                autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)
            ),
            FabActionObserver(this)
        )
        RxSubscriptions.subscribe(
            RxScopes.bind(
                state.transitionStyle,
                autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle)
            ),
            TransitionObserver(this)
        )

        updateArtStyle()

        setupUi()
    }

    /**
     * The shared CastContext is stored after the base attach so that actions created later, such
     * as CastAction, can find it in state.
     */
    final override fun onAttach(lifecycleOwner: LifecycleOwner) {
        super.onAttach(lifecycleOwner)

        state.castContext = CastContext.getSharedInstance()
    }

    /**
     * The now-playing menu behavior is removed before updateMenu adds a fresh one. updateMenu
     * chooses its menu resource from the current layout type, so a layout switch also switches the
     * menu.
     */
    open fun reloadAll() {
        view?.resetLayout()
        removeBehavior(MenuBehavior::class, NowPlayingMenuBehavior::class)
        updateMenu()

        // The event is posted after the layout reset and menu swap, so subscribers see the
        // reloaded screen.
        EventBus.getDefault().post(NowPlayingReloadedEvent())
    }

    /**
     * A layoutType of exactly 1 selects menu_gm_now_playing; any other value, 2 or 0 for example,
     * selects menu_gm_now_playing2.
     */
    fun updateMenu() {
        if (state.layoutType() == 1) {
            addBehavior(
                MenuBehavior::class,
                NowPlayingMenuBehavior(context, R.menu.menu_gm_now_playing, state)
            )
        } else {
            addBehavior(
                MenuBehavior::class,
                NowPlayingMenuBehavior(context, R.menu.menu_gm_now_playing2, state)
            )
        }
    }

    /**
     * The layout preference stream is passed through q, o(1L) and m before it is subscribed.
     */
    final override fun onStart(lifecycleOwner: LifecycleOwner) {
        val layoutChanges = state.layoutPref.asObservable()
            .q(ig.a_2.b)
            .o(1L)
            .m(jf.b_2.a())
        // Every value that reaches this subscriber triggers a full reloadAll; the emitted Int is
        // ignored and the layout is read again from state.
        RxSubscriptions.subscribe(
            a6.f_2.j(autodispose2.androidx.lifecycle.a_2.c(lifecycleOwner.lifecycle))
                .b(layoutChanges)
        ) { _: Int ->
            reloadAll()
        }
    }

    /**
     * Picks the layout resource from state.isFirstLayout(); it is read again on each access, so it
     * follows the current preference.
     */
    override val layoutId: Int get() {
        return if (state.isFirstLayout()) {
            R.layout.frag_now_playing
        } else {
            R.layout.frag_now_playing2
        }
    }

    /**
     * The full action list is rebuilt only when a view exists, because most actions are created
     * with it. updateVisibleActions filters this list by index, so changing the order of this list
     * changes which actions visibleActionIndices selects.
     */
    override fun pauseBehaviors() {
        view?.let { view ->
            state.allActions = listOf<MenuAction>(
                SleepTimerAction(),
                EqualizerAction(),
                AddToPlaylistAction(view),
                ShareAction(view),
                SettingsAction(),
                EditTagsAction(view),
                GoToAlbumAction(view),
                GoToArtistAction(view),
                LyricsAction(),
                SearchAction(null),
                CastAction(context),
                DetailsAction(view),
                CommandAction(
                    200
                ),
                CommandAction(
                    201
                ),
                DeleteAction(view)
            )
        }

        // The fab and media buttons are built before updateVisibleActions, because that method
        // drops any overflow action that a visible button or the fab already offers.
        setupFabActions()

        // Passing two nulls makes updateGestureBindings load all seven gesture preferences and
        // always rebuild the gesture map.
        updateGestureBindings(null, null)

        updateVisibleActions()

        super.pauseBehaviors()

        // Tall screens get smaller metadata and button heights: an aspectRatio of 2.0 qualifies
        // and 1.7 does not, unless the screen is large or debug is enabled. When resources is
        // null, each dimension falls back to 0.
        if (aspectRatio >= 1.8f) {
            if (!UiSettings.isLargeScreen() && !debugEnabled) {
                if (state.isFirstLayout()) {
                    view?.setMetadataMinHeight(
                        (AppResources.resources?.getDimension(R.dimen.npMetadataMinHeight2_1) ?: 0.0f).toInt()
                    )
                } else {
                    view?.setMetadataMinHeight(
                        (AppResources.resources?.getDimension(R.dimen.npMetadataMinHeight2_1_layout2) ?: 0.0f).toInt()
                    )
                }

                view?.setMediaButtonHeight(
                    (AppResources.resources?.getDimension(R.dimen.npMediaButtonHeight2_1) ?: 0.0f).toInt()
                )
            }
        }

        // The play button setting affects the two layouts differently: the second layout shows a
        // play button, and the first layout hides the fab instead.
        val showPlay = state.isPlayButtonShown()
        if (!debugEnabled && !state.isFirstLayout() && showPlay) {
            view?.showPlayButton()
        }

        if (!debugEnabled && state.isFirstLayout()) {
            getBehavior(LifecycleBehavior::class, FabBehavior::class)?.let {
                // The fab is hidden when the play button is shown or when the fab button's
                // visibility equals 8; when fabButton is null, only showPlay decides.
                it.view.setFabHidden(
                    showPlay || state.fabButton?.visibility == 8
                )
            }
        }
    }

    /**
     * After the base resume, the gesture, media button, overflow and full action collections are
     * all emptied. pauseBehaviors rebuilds them, and until then updateVisibleActions finds no
     * actions.
     */
    final override fun resumeBehaviors() {
        super.resumeBehaviors()

        state.gestureActions.actions = emptyMap()
        state.mediaButtonState.buttons = emptyMap()
        state.overflowMenu.actions = emptyList()

        state.allActions = emptyList()
    }

    fun setupUi() {
        // The buttons must exist before the media button behavior refreshes and before the fab
        // icon is read from state.fabButton.
        setupFabActions()

        // The behavior lookups return null until onViewReady has added them, and in that case
        // these steps are skipped.
        getBehavior(LifecycleBehavior::class, MediaButtonBehavior::class)?.refresh()

        getBehavior(LifecycleBehavior::class, FabBehavior::class)?.let {
            state.fabButton?.let { track ->
                it.view.setFabIcon(track.iconRes)
            }
        }

        // Shuffle and repeat icons are matched by button title, so they can only be set once the
        // media button map has been rebuilt above.
        updateShuffleIcon()
        updateRepeatIcon()

        updateVisibleActions()

        // Posted last, so listeners see buttons, icons and overflow actions already updated.
        EventBus.getDefault().post(NowPlayingUpdatedEvent())
    }

    /**
     * The play/pause entry is added with Map plus, so it replaces any npPlayPause entry that
     * createMediaButtons produced. The fab is rebuilt from the current fab action preference
     * value. Without a view, both stay as they were.
     */
    fun setupFabActions() {
        view?.let { view ->
            state.mediaButtonState.buttons =
                state.createMediaButtons(context, view) +
                    (R.id.npPlayPause to MediaButtonInfo(
                        R.drawable.ic_gm_pause_to_play_circle_outline,
                        ArtistHelpers.actionFor(9),
                        CommandAction(3)
                    ))

            state.fabButton = state.fabActionFor(state.fabActionPref().value).create(context, 99, view)
        }
    }

    // Overflow actions that are already bound to a visible media button or the fab are left out.
    fun updateVisibleActions() {
        view?.let {
            val favorites = (
                state.mediaButtonState.buttons?.values?.flatMap {
                    if (it.visibility == 0) {
                        listOfNotNull(
                            it.action,
                            it.longPressAction
                        )
                    } else {
                        emptyList()
                    }
                }?.toMutableSet() ?: LinkedHashSet()
            ).apply {
                addAll(
                    listOfNotNull(
                        state.fabButton?.action,
                        state.fabButton?.longPressAction
                    )
                )
            }

            // Collects favorites two ways: each MenuAction by its itemId, and each CommandAction
            // by its command number. The overflow filter can then compare against either.
            val favoritePaths = favorites.mapNotNull {
                (it as? MenuAction)?.itemId()
            }.toSet()
            val favoriteIds = favorites.mapNotNull {
                (it as? CommandAction)?.command
            }.toSet()

            val visible = state.overflowMenu
            val actions = state.allActions
            // An action stays in the overflow only if its index is in visibleActionIndices and no
            // favorite duplicates it. For example, if a visible media button carries
            // CommandAction(200), the overflow's CommandAction(200) at index 12 is dropped even
            // when index 12 is listed. Command actions are compared only by command, and all other
            // actions only by itemId.
            visible.actions = actions.filterIndexed { index, it ->
                state.visibleActionIndices().contains(index) && (if (it is CommandAction) {
                    !favoriteIds.contains(it.command)
                } else {
                    !favoritePaths.contains(it.itemId())
                })
            }
        }
    }

    /**
     * With both arguments set, only that one gesture is stored, and the map is rebuilt only when
     * setGesture returns true. With either argument null, all seven gestures are reloaded from
     * their preferences and the rebuild always happens.
     */
    fun updateGestureBindings(gestureType: Int?, gestures: String?) {
        val actions = state.gestureActions
        view?.let { view ->
            val updateGestures =
                if (gestures != null && gestureType != null) {
                    actions.setGesture(
                        gestureType,
                        gestures
                    )
                } else {
                    actions.setGesture(
                        state.swipeLeftGesture.value,
                        "swipe_left_1"
                    )
                    actions.setGesture(
                        state.swipeRightGesture.value,
                        "swipe_right_1"
                    )
                    actions.setGesture(
                        state.swipeDownGesture.value,
                        "swipe_down_1"
                    )
                    actions.setGesture(
                        state.swipeUpGesture.value,
                        "swipe_up_1"
                    )
                    actions.setGesture(
                        state.longPressGesture.value,
                        "long_press_1"
                    )
                    actions.setGesture(
                        state.singleTapGesture.value,
                        "tap_single_1"
                    )
                    actions.setGesture(
                        state.doubleTapGesture.value,
                        "tap_double_1"
                    )
                    true
                }

            // Every gesture key is rebuilt from the stored definitions, not just the changed one.
            // Entries whose action is NoAction are left out, so an unassigned gesture has no key
            // in the map. The pan entry is always created with PanAction.
            if (updateGestures) {
                val gestureMap = listOf(
                    "swipe_left_1" to ArtistHelpers.createGestureAction(
                        context,
                        actions.getGesture("swipe_left_1"),
                        view
                    ),
                    "swipe_right_1" to ArtistHelpers.createGestureAction(
                        context,
                        actions.getGesture("swipe_right_1"),
                        view
                    ),
                    "swipe_down_1" to ArtistHelpers.createGestureAction(
                        context,
                        actions.getGesture("swipe_down_1"),
                        view
                    ),
                    "swipe_up_1" to ArtistHelpers.createGestureAction(
                        context,
                        actions.getGesture("swipe_up_1"),
                        view
                    ),
                    "long_press_1" to ArtistHelpers.createGestureAction(
                        context,
                        actions.getGesture("long_press_1"),
                        view
                    ),
                    "tap_single_1" to ArtistHelpers.createGestureAction(
                        context,
                        actions.getGesture("tap_single_1"),
                        view
                    ),
                    "tap_double_1" to ArtistHelpers.createGestureAction(
                        context,
                        actions.getGesture("tap_double_1"),
                        view
                    ),
                    "pan" to PanAction(context)
                )

                actions.actions = gestureMap
                    .filter { it.second !is NoAction }
                    .toMap()

                // The detector is reset only for a single gesture change while gestures are
                // enabled. The full reload from pauseBehaviors, which passes null, never resets it
                // here.
                if (gestures != null && state.gesturesEnabled.value) {
                    getBehavior(LifecycleBehavior::class, GestureBehavior::class)?.let {
                        ArtistHelpers.logDebug(it, "Gesture definitions changed")
                        it.view.resetGestureDetector()
                        it.refresh()
                    }
                }
            }
        }
    }

    /**
     * The metadata lines model is filled from the preference before any behavior is added, so
     * PlayingInfoBehavior finds it ready.
     */
    override fun onViewReady() {
        state.playingInfo.metadataLines = MetadataLinesModel(0).apply {
            load(state.metadataLinesPref().value, false)
        }

        view?.let {
            // The playback menu is added before the layout-specific now-playing menu, which is
            // followed by the action and help menus; these are the same MenuBehavior slots that
            // reloadAll and updateMenu manage.
            addBehavior(
                MenuBehavior::class,
                PlaybackMenuBehavior(context.applicationContext, state)
            )
            updateMenu()
            addBehavior(
                MenuBehavior::class,
                ActionMenuBehavior(MenuActions())
            )
            addBehavior(
                MenuBehavior::class,
                HelpMenuBehavior(context,
                    "https://docs.example/p/help-now-playing.html"
                )
            )

            addBehavior(
                LifecycleBehavior::class,
                ToolbarBehavior(
                    this,
                    it, debugEnabled
                )
            )

            addBehavior(
                LifecycleBehavior::class,
                SeekBarBehavior(
                    it,
                    this
                )
            )

            addBehavior(
                LifecycleBehavior::class,
                PlayingInfoBehavior(
                    context,
                    this, it, state
                )
            )

            addBehavior(
                LifecycleBehavior::class,
                MediaButtonBehavior(
                    it,
                    state
                )
            )

            // GestureBehavior is installed only if gestures are enabled at this moment; a later
            // change to the setting does not add or remove it here.
            if (state.gesturesEnabled.value) {
                addBehavior(
                    LifecycleBehavior::class,
                    GestureBehavior(
                        context,
                        it,
                        state
                    )
                )
            }

            // Fab taps go to onFabPressed and onFabLongPressed, which read state.fabButton at
            // press time, so a rebuilt fab takes effect without reinstalling the behavior.
            addBehavior(
                LifecycleBehavior::class,
                FabBehavior(
                    it,
                    ::onFabPressed,
                    ::onFabLongPressed
                )
            )

            addBehavior(
                LifecycleBehavior::class,
                TransitionBehavior(
                    state
                )
            )
        }
    }

    /**
     * Does nothing when the art style has not changed. On a change it stores the new style, and if
     * PlayingInfoBehavior exists and a sticky TrackChangedEvent holds a track, it disables the art
     * loader's cache and pushes that track through trackUpdates again so the art is redrawn.
     */
    fun updateArtStyle() {
        val artStyle = state.currentArtStyle()
        if (state.playingInfo.artStyle != artStyle) {
            ArtistHelpers.logDebug(this, "art style changed")

            state.playingInfo.artStyle = artStyle

            getBehavior(LifecycleBehavior::class, PlayingInfoBehavior::class)?.let {
                EventBus.getDefault().getStickyEvent(TrackChangedEvent::class.java)?.track?.let { details ->
                    it.artLoader.options().cacheEnabled = false
                    it.trackUpdates.update(details)
                }
            }
        }
    }

    /**
     * An f_2 event sets the stored position to -1, and an e_2 event copies its b value into the
     * position. A g_2 event sends command 13 with the position times 1000: a stored position of 42
     * sends 42000, and a stored -1 sends -1000.
     */
    final override fun onSeekBarChanged(seekBarChangeEvent: w6.c_2) {
        val seek = state.seekState
        when (seekBarChangeEvent) {
            is f_2 -> seek.position = -1
            is w6.e_2 -> seek.position = seekBarChangeEvent.b
            is w6.g_2 -> PlaybackCommand.send(
                13,
                seek.position.times(1000)
            )
        }
    }

    /**
     * Bus events run on the main thread and change the view only while the presenter is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(shuffleEvent: ShuffleChangeEvent) {
        if (isActive) {
            updateShuffleIcon()
        }
    }

    /**
     * Every button whose title equals the localized toggle-shuffle string gets the current mode.
     * Nothing happens when the button map is null or no title matches.
     */
    fun updateShuffleIcon() {
        val shuffleEvent = ShuffleChangeEvent.currentMode()

        state.mediaButtonState.buttons?.filterValues {
            it.title == StringResources.get(R.string.toggle_shuffle)
        }?.forEach {
            view?.setShuffleMode(it.key, shuffleEvent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(repeatEvent: RepeatChangeEvent) {
        if (isActive) {
            updateRepeatIcon()
        }
    }

    /**
     * Matches repeat buttons by the localized toggle-repeat title, the same way updateShuffleIcon
     * matches shuffle buttons.
     */
    fun updateRepeatIcon() {
        val repeatEvent = RepeatChangeEvent.currentMode()

        state.mediaButtonState.buttons?.filterValues {
            it.title == StringResources.get(R.string.toggle_repeat)
        }?.forEach {
            view?.setRepeatMode(it.key, repeatEvent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(immersiveEvent: ImmersiveEvent) {
        if (isActive) {
            // The cast throws if the event value is not a Boolean. Buttons are matched by their
            // fullscreen icon resource rather than by title.
            val immersive = immersiveEvent.value as Boolean

            state.mediaButtonState.buttons?.filterValues {
                it.iconRes == R.drawable.ic_gm_fullscreen
            }?.forEach {
                view?.setFullscreen(it.key, immersive)
            }
        }
    }

    /**
     * Both fab handlers do nothing when no fab button or action is set.
     */
    private fun onFabPressed() {
        state.fabButton?.action?.execute()
    }

    private fun onFabLongPressed() {
        state.fabButton?.longPressAction?.execute()
    }

    /**
     * Factory type for NowPlayingPresenter built on PresenterFactoryBase.
     */
    class Factory : PresenterFactoryBase<NowPlayingPresenter>()
}
