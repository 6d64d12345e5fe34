/*
 * Drives the mini player: it owns a MiniPlayerModel and sets up its gestures from app settings at
 * construction. Once a view is set, it registers the behaviours that bind that view to the model.
 * In onCreate each gesture setting stream is tied to the lifecycle and fed to its own handler, and
 * pauseObservers applies the gestures again without a controller. The nested Factory is the view
 * model through which MiniPlayerFragment keeps one presenter across recreation.
 */
package app.contract

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.viewmodel.BaseAdViewModel as ViewBehavior
import app.container.MenuLifecycleObserver as ContainerBehavior
import app.playinginfo.PlayingInfoPresenter as MediaSession
import app.bottomnav2.SwipeDownGestureHandler
import app.bottomnav2.GestureActionHandler as SwipeRightGestureHandler
import app.bottomnav2.SwipeUpGestureHandler
import app.media.controls.MediaSessionPresenter as ArtworkHelper
import app.backstack.BackstackStore as MenuDispatcher
import app.player3.DoubleTapGestureHandler
import app.player3.LongPressGestureHandler
import app.folderbrowser.ActionDispatcher as SwipeLeftGestureHandler
import app.gesture.GestureBinder as GestureController
import app.player3.observeGestures
import app.player3.setupGestures
import app.rx.identity
import app.rx.subscribeWith
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import app.util.asFlowable
import prirelor.gmmp.R

open class MiniPlayerPresenter(context: Context) : HostedPresenter<MediaHost>(context) {
  /**
   * Built first so that the init block below can use it.
   */
  val model = MiniPlayerModel(this)

  init {
    model.setupGestures(getAppSettings())
  }

  final override val layoutResId: Int = R.layout.player_show

  override fun onViewSet() {
    // Returns without registering anything when no view is attached.
    val view = MediaHostViews(view ?: return)
    val context = context
    val model = model
    // Four behaviours register under the ViewBehavior key and one under ContainerBehavior, all
    // sharing the same view wrapper and model.
    registerItem(ViewBehavior::class, MediaSession(context, this, view, model))
    registerItem(ViewBehavior::class, ArtworkHelper(view, model))
    registerItem(ViewBehavior::class, GestureController(context, view, model))
    registerItem(ContainerBehavior::class, ContainerBehavior(this, view, model))
    registerItem(ViewBehavior::class, MenuDispatcher(model))
  }

  final override fun onCreate(owner: LifecycleOwner) {
    // The screen's behaviours (playing info and its art, media session) observe its lifecycle.
    super.onCreate(owner)
    // Runs before the view check, so gesture observation starts even when the handler
    // subscriptions below are skipped.
    model.observeGestures(owner, ::refreshPlayerState)
    val view = view ?: return
    val lifecycle = owner.lifecycle.asFlowable()
    model.swipeLeftSetting
      .identity(lifecycle)
      .subscribeWith(SwipeLeftGestureHandler(model, this, view, 3))
    model.swipeRightSetting
      .identity(lifecycle)
      .subscribeWith(SwipeRightGestureHandler(model, this, view, 2))
    model.swipeDownSetting
      .identity(lifecycle)
      .subscribeWith(SwipeDownGestureHandler(model, this, view, 2))
    model.swipeUpSetting
      .identity(lifecycle)
      .subscribeWith(SwipeUpGestureHandler(model, this, view, 1))
    model.longPressSetting
      .identity(lifecycle)
      .subscribeWith(LongPressGestureHandler(model, this, view, 2))
    model.tapDoubleSetting
      .identity(lifecycle)
      .subscribeWith(DoubleTapGestureHandler(model, this, view, 4))
  }

  override fun pauseObservers() {
    model.applyGestures(context, view, null)
    super.pauseObservers()
  }

  class Factory : PresenterViewModel<MiniPlayerPresenter>()
}
