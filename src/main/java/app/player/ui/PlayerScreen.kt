/*
 * Presenter for the queue player screen that builds its features from pluggable behaviors and
 * routes gesture streams to handlers. Gestures are set up from app settings at construction.
 * Behaviors are registered and started once a view is set. Gesture subscriptions are made for each
 * lifecycle owner, in a scope built from that owner's lifecycle. The shared state is passed to
 * most behaviors and to every gesture handler.
 */
package app.player.ui

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.viewmodel.BaseAdViewModel as LifecycleBehavior
import app.gesture.GestureBinder as ActionBehavior
import app.behavior.list.ListBehavior
import app.playinginfo.PlayingInfoPresenter as MetadataBehavior
import app.media.controls.MediaSessionPresenter as PlaybackBehavior
import app.backstack.BackstackStore as QueueStateBehavior
import app.menu.MenuUpdater as RefreshBehavior
import app.behavior.state.StateBehavior
import app.behavior.state.StateViewBehavior
import contextmenu.ContextMenuBehavior as ToolbarMenuBehavior
import app.folderbrowser.GestureActionDispatcher as SwipeDownHandler
import app.folderbrowser.ActionDispatcher as SwipeUpHandler
import app.bottomnav2.SwipeDownGestureHandler as DoubleTapHandler
import app.bottomnav2.GestureActionHandler as LongPressHandler
import app.lifecycle.scope.LifecycleScopes as LifecycleScope
import app.menu2.MenuHost
import app.ui.menu.HelpMenuProvider
import app.preferences.ViewModeMenuCallback as OptionsMenuProvider
import app.player3.observeGestures
import app.player3.setupGestures
import metadata.MetadataMenuHandler as SortMenuAction
import app.rx.subscribeWith
import app.rx.identity as toFlow
import app.common.AppUtils.Companion as SortConfigs
import app.ui.base.PresenterViewModel
import app.ui.queue.BaseQueuePresenter
import app.ui.queue.BaseQueueView
import prirelor.gmmp.R

open class PlayerScreen constructor(
  uiContext: Context
) : BaseQueuePresenter<BaseQueueView>(uiContext) {

  init {
    val state = state
    // Runs once for each presenter instance, before any view is attached.
    state.setupGestures(getAppSettings())
  }

  override val layoutResId: Int = R.layout.player_screen

  class PlayerViewModelFactory : PresenterViewModel<PlayerScreen>()

  override fun onViewSet() {
    /**
     * Behaviors are registered only for views that implement QueueContract. Any other view gets
     * none, but startBehaviors still runs.
     */
    val queueView = view as? QueueContract
    if (queueView != null) {
      // Four menu providers share the MenuHost key. QueueMenuProvider gets callbacks that call
      // saveTo and onRemoveDuplicatesSelected on this presenter.
      addBehavior(MenuHost::class, OptionsMenuProvider(R.menu.menu_queue_view_mode, state))
      addBehavior(MenuHost::class, QueueMenuProvider(SaveToFunction(this), RemoveDuplicatesFunction(this)))
      addBehavior(MenuHost::class, SortMenuAction(SortConfigs.createQueueStateModel()))
      addBehavior(MenuHost::class, HelpMenuProvider(context, "https://docs.example/p/help-queue.html", true))
      // Several behaviors are registered under the same LifecycleBehavior key, next to the
      // StateBehavior and ToolbarMenuBehavior keys.
      addBehavior(LifecycleBehavior::class, ListBehavior(context, queueView, state, this, true))
      addBehavior(StateBehavior::class, StateViewBehavior(queueView, state))
      addBehavior(LifecycleBehavior::class, RefreshBehavior(this, queueView))
      addBehavior(LifecycleBehavior::class, MetadataBehavior(context, this, queueView, state))
      addBehavior(LifecycleBehavior::class, PlaybackBehavior(queueView, state))
      addBehavior(LifecycleBehavior::class, ActionBehavior(context, queueView, state))
      addBehavior(ToolbarMenuBehavior::class, ToolbarMenuBehavior(context, R.menu.menu_queue_item))
      addBehavior(LifecycleBehavior::class, QueueStateBehavior(state))
      attachBehaviors(queueView)
    }

    startBehaviors()
  }

  override fun pauseObservers() {
    // Calls applyGestures with a null third argument before the base class pauses its observers.
    state.applyGestures(context, view, null)
    super.pauseObservers()
  }

  override fun onLifecycleAttached(owner: LifecycleOwner) {
    super.onLifecycleAttached(owner)

    val state = state

    // The callback given to observeGestures calls onMiniPlayerMetadataChanged on this presenter.
    state.observeGestures(owner, MetadataChangedFunction(this))

    // Without a view, no gesture streams are subscribed.
    view?.let { view ->
      val lifecycle = LifecycleScope.from(owner.lifecycle)

      // Index 0 selects the queue branch in both swipe handlers, which apply gestures under
      // swipe_left_1 and swipe_right_1.
      state.swipeLeft.toFlow(lifecycle)
          .subscribeWith(SwipeLeftDownHandler(state, this, view, 0))

      state.swipeRight.toFlow(lifecycle)
          .subscribeWith(SwipeUpRightHandler(state, this, view, 0))

      state.swipeDown.toFlow(lifecycle)
          .subscribeWith(SwipeDownHandler(state, this, view, 1))

      state.swipeUp.toFlow(lifecycle)
          .subscribeWith(SwipeUpHandler(state, this, view, 2))

      state.doubleTap.toFlow(lifecycle)
          .subscribeWith(DoubleTapHandler(state, this, view, 1))

      state.longPress.toFlow(lifecycle)
          .subscribeWith(LongPressHandler(state, this, view, 1))
    }
  }

  override fun onStart(owner: LifecycleOwner) {
    super.onStart(owner)

    // Refreshes the view's selection each time the lifecycle starts, after the base start
    // handling.
    view?.updateSelection()
  }
}
