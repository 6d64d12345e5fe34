/*
 * Applies a swipe gesture through applyGesturesFull. Index 0 chooses the queue screen under
 * swipe_right_1, and any other index chooses the now-playing screen under swipe_up_1. The
 * presenter, state and view are cast to the types of the chosen branch.
 */
package app.player.ui

import app.viewmodel.BaseAdViewModel as LifecycleBehavior
import app.gesture.GestureBinder as ActionBehavior
import app.miniplayer.MiniPlayerController as NowPlayingPresenter
import app.miniplayer.MiniPlayerSettings as NowPlayingState
import app.miniplayer.PlayerController as NowPlayingView
import app.player3.applyGesturesFull
import app.ui.base.BasePresenter
import app.ui.queue.BaseQueueView

class SwipeUpRightHandler(private val subject: Any?,
                          private val presenter: BasePresenter<*>,
                          private val target: Any?,
                          private val index: Int) : (Any?) -> Any? {

  override fun invoke(value: Any?): Any? {
    // Each branch looks up the ActionBehavior registered under the LifecycleBehavior key and
    // passes it on with the gesture id taken from value.
    if (index != 0) {
      val gesture = value as Int
      val screen = presenter as NowPlayingPresenter
      val context = screen.context
      val behavior = screen.getBehavior(LifecycleBehavior::class, ActionBehavior::class)
      val state = subject as NowPlayingState
      state.applyGesturesFull(context, target as NowPlayingView, behavior, "swipe_up_1", gesture)
    } else {
      val gesture = value as Int
      val screen = presenter as PlayerScreen
      val context = screen.context
      val behavior = screen.getBehavior(LifecycleBehavior::class, ActionBehavior::class)
      val state = subject as QueueState
      state.applyGesturesFull(context, target as BaseQueueView, behavior, "swipe_right_1", gesture)
    }
    return Unit
  }
}
