/*
 * Presents the mini player screen. On construction it sets up gestures from its
 * MiniPlayerSettings. Once a view is set, it registers six handlers that each receive the view and
 * the settings, and on lifecycle creation it subscribes one handler per gesture preference for as
 * long as the owner's lifecycle scope lasts. The settings object is built with this controller and
 * shared by all of these, and pauseObservers re-applies gestures before the base class pauses.
 */
package app.miniplayer

import app.backstack.BackstackStore
import app.container.MenuLifecycleObserver
import app.folderbrowser.ActionDispatcher
import app.folderbrowser.AudiobookPathSelectFunction
import app.folderbrowser.SettingChangeHandler
import app.gesture.GestureBinder
import app.helpers.LiveDataFlows
import app.helpers.ObservableUtils
import app.media.controls.MediaSessionPresenter
import app.menu.MenuUpdater
import app.messages.ValueEvent
import app.playinginfo.PlayingInfoPresenter
import app.player.ui.SwipeLeftDownHandler
import app.player.ui.SwipeUpRightHandler
import app.player3.GestureController
import app.scanner.DatabaseCallback
import app.viewmodel.BaseAdViewModel
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import prirelor.gmmp.R
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

open class MiniPlayerController(context: Context) : HostedPresenter<PlayerController>(context) {
    override val layoutResId: Int get() {
        return R.layout.mini_player_screen
    }
    /**
     * Declared before the init block that uses it; Kotlin runs property initializers and init
     * blocks in declaration order, so moving it below would hand the helper an unset value.
     */
    val settings = MiniPlayerSettings(this)

    init {
        GestureController.GestureHelper.setupGestures(settings, this.getAppSettings())
    }
    /**
     * With no view set, this call registers nothing.
     */
    override fun onViewSet() {
        val view = view

        if (view != null) {
            // Each handler is keyed by a class. GestureBinder, registered under BaseAdViewModel,
            // is the one pauseObservers later looks up with findHandler.
            registerItem(
                BaseAdViewModel::class, MenuUpdater(
                    this,
                    view
                )
            )

            val c = context
            val settings1 = settings

            registerItem(
                BaseAdViewModel::class, PlayingInfoPresenter(
                    c,
                    this, view, settings1
                )
            )

            registerItem(
                BaseAdViewModel::class, MediaSessionPresenter(
                    view,
                    settings1
                )
            )

            registerItem(
                BaseAdViewModel::class, GestureBinder(
                    c,
                    view,
                    settings1
                )
            )

            registerItem(
                MenuLifecycleObserver::class, MenuLifecycleObserver(
                    this,
                    view,
                    settings1
                )
            )

            registerItem(
                BaseAdViewModel::class, BackstackStore(
                    settings1
                )
            )
        }
    }

    override fun pauseObservers() {

        val playerView = view

        // Gestures are re-applied with the GestureBinder found by class, and this happens before
        // super.pauseObservers runs.
        GestureController.GestureHelper.applyGesturesFull(settings, context, playerView, findHandler(BaseAdViewModel::class, GestureBinder::class))

        super.pauseObservers()
    }

    override fun onCreate(p0: LifecycleOwner) {
        GestureController.GestureHelper.observeGestures(settings, p0, AudiobookPathSelectFunction(
            0,
            this,
            MiniPlayerController::class.java,
            "onMiniPlayerMetadataChanged",
            "onMiniPlayerMetadataChanged()V",
            0,
            1
        ))

        // The subscriptions below are bound to p0's lifecycle through AutoDispose, so they are
        // disposed at the lifecycle event matching the current one. With no view, none are made.
        view?.let { playerController ->
            val lifecycle2 = AndroidLifecycleScopeProvider.from(p0.lifecycle)

            val gestureSettings = settings


            // Each preference feeds its handler together with a fixed mode number. The swipe-left
            // one uses QueueRemovalAction in mode 0, which re-applies gestures under
            // "swipe_left_1" with the new value.
            ObservableUtils.subscribeWith(
                LiveDataFlows.bindToScope(
                    gestureSettings.getSwipeLeftSetting(),
                    lifecycle2
                ), QueueRemovalAction(gestureSettings, this, playerController, 0)
            )

            ObservableUtils.subscribeWith(
                LiveDataFlows.bindToScope(
                    gestureSettings.getSwipeRightSetting(),
                    lifecycle2
                ), DatabaseCallback(gestureSettings, this, playerController, 2)
            )

            ObservableUtils.subscribeWith(
                LiveDataFlows.bindToScope(
                    gestureSettings.getSwipeDownSetting(),
                    lifecycle2
                ), SwipeLeftDownHandler(gestureSettings, this, playerController, 1)
            )

            ObservableUtils.subscribeWith(
                LiveDataFlows.bindToScope(
                    gestureSettings.getSwipeUpSetting(),
                    lifecycle2
                ), SwipeUpRightHandler(gestureSettings, this, playerController, 1)
            )

            ObservableUtils.subscribeWith(
                LiveDataFlows.bindToScope(
                    gestureSettings.getLongPressSetting(),
                    lifecycle2
                ), SettingChangeHandler(gestureSettings, this, playerController, 2)
            )
            ObservableUtils.subscribeWith(
                LiveDataFlows.bindToScope(
                    gestureSettings.getTapDoubleSetting(),
                    lifecycle2
                ), ActionDispatcher(gestureSettings, this, playerController, 4)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ValueEvent) {
        // The payload is cast to Boolean, so any other type throws, and false does nothing.
        if (event.value as Boolean) {

            val cast = view

            // Skips the collapse when the view is null or reports isDetached.
            if (cast != null && !cast.isDetached) {
                view?.collapseAppBar()
            }
        }
    }


    /**
     * Kept in the fragment's ViewModelStore, where it holds the presenter between fragment
     * instances (see BaseMiniPlayerFragment.setupContent).
     */
    class MiniPlayerControllerFactory : PresenterViewModel<MiniPlayerController>()
}
