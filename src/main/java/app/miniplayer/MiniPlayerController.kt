package app.miniplayer

import app.backstack.BackstackStore
import app.container.MenuLifecycleObserver
import app.gesture.GestureBinder
import app.helpers.LiveDataFlows
import app.helpers.ObservableUtils
import app.media.controls.MediaSessionPresenter
import app.menu.MenuUpdater
import app.event.ValueEvent
import app.playinginfo.PlayingInfoPresenter
import app.player3.GestureController
import app.functions.ActionCallback
import app.viewmodel.BaseAdViewModel
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import prirelor.gmmp.R
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

/**
 * Presenter for the mini-player. It registers its helper presenters once a view is set and routes
 * each gesture preference to its handler.
 */
open class MiniPlayerController(context: Context) : HostedPresenter<MiniPlayerViewBase<*>>(context) {
    override val layoutResId: Int
        get() = R.layout.cast_view
    /**
     * This must stay above the init block, because properties initialize in declaration order and
     * init reads settings. It also receives this before construction finishes.
     */
    val settings = MiniPlayerSettings(this)

    init {
        GestureController.GestureHelper.setupGestures(settings, this.getAppSettings())
    }
    override fun onViewSet() {
        val view = view

        // Nothing is registered without a view; pauseObservers looks up the GestureBinder
        // registered here.
        if (view != null) {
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

            // This one is registered under its own class key, unlike the others, which are grouped
            // under BaseAdViewModel.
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

        // The view may be null here and is passed as is. No prefix: every gesture is rebound from
        // its setting.
        GestureController.GestureHelper.applyGesturesFull(settings, context, playerView, findHandler(BaseAdViewModel::class, GestureBinder::class) as GestureBinder?, null, null)

        super.pauseObservers()
    }

    override fun onCreate(p0: LifecycleOwner) {
        // The name and signature strings must match onMiniPlayerMetadataChanged, so renaming that
        // method without updating them breaks this reference.
        // The player's metadata is redrawn whenever the gesture settings change.
        GestureController.GestureHelper.observeGestures(settings, p0, object : ActionCallback<Unit> {
            override fun invoke() = onMiniPlayerMetadataChanged()
        })

        // Gesture subscriptions are made only when a view exists, and each stream is scoped with
        // the lifecycle of p0. A new value of a gesture's setting rebinds that gesture's action.
        view?.let { playerController ->
            val lifecycle2 = AndroidLifecycleScopeProvider.from(p0.lifecycle)
            val bind = { setting: Any?, gesture: String ->
                ObservableUtils.subscribeWith(LiveDataFlows.bindToScope(setting, lifecycle2)) { value: Any? ->
                    GestureController.GestureHelper.applyGesturesFull(
                        settings,
                        context,
                        playerController,
                        findHandler(BaseAdViewModel::class, GestureBinder::class) as GestureBinder?,
                        gesture,
                        value as Int
                    )
                }
            }
            bind(settings.getSwipeLeftSetting(), "swipe_left_1")
            bind(settings.getSwipeRightSetting(), "swipe_right_1")
            bind(settings.getSwipeDownSetting(), "swipe_down_1")
            bind(settings.getSwipeUpSetting(), "swipe_up_1")
            bind(settings.getLongPressSetting(), "long_press_1")
            bind(settings.getTapDoubleSetting(), "tap_double_1")
        }
    }

    /** Redraws the current track's metadata on the mini player. */
    fun onMiniPlayerMetadataChanged() {
        refreshPlayerState()
    }

    /**
     * Delivered on the main thread because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ValueEvent) {
        // This throws ClassCastException if the event carries anything but a Boolean; false is
        // ignored.
        if (event.value as Boolean) {

            val cast = view

            // The app bar collapses only while the view is still attached.
            if (cast != null && !cast.isDetached) {
                view?.collapseAppBar()
            }
        }
    }


    /**
     * This ViewModel keeps the presenter across configuration changes; setupContent reads and
     * fills it.
     */
    class MiniPlayerControllerFactory : PresenterViewModel<MiniPlayerController>()
}
