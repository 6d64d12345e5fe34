package prirelor.gmmp.ui.shared.behavior.lifecycle.gesture

import a9.ArtistHelpers
import android.content.Context
import dd.GestureDetector
import dd.GestureState
import ed.ContinuousAction
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import lg.ContinuousEvent
import lg.PressEvent
import lg.SwipeEvent
import lg.TapEvent
import lg.UIGestureRecognizer
import wc.SharedAction
import kotlin.math.abs

/**
 * This lifecycle binding uses a gesture detector to set up gesture recognizers.
 */
class GestureBehavior(
    private val context: Context,
    private val gestureDetector: GestureDetector,
    private val gestureState: GestureState
) : LifecycleBehavior() {

  /**
   * Register the gesture recognizers for the configured actions.
   */
  fun registerGestures() {
    // Only the names of configured shared actions are registered, and recognized gestures come
    // back through onGestureRecognized.
    gestureDetector.register(context, this::onGestureRecognized,
        gestureState.actions().sharedActions.keys)
  }

  /**
   * Find a gesture action.
   *
   * @return The found action or `null` if it's not registered or the wrong type.
   */
  fun findSharedAction(actionName: String): SharedAction? {
    // A missing name and an entry of another type both give null, so callers skip the action after
    // logging.
    val action = gestureState.actions().sharedActions[actionName] as? SharedAction

    if (action == null) {
      ArtistHelpers.logError(this, "$actionName is either null or not a SharedAction")
    }

    return action
  }

  private fun onGestureRecognized(gestureEvent: UIGestureRecognizer) {
    ArtistHelpers.logDebug(this, gestureEvent.toString())

    when (gestureEvent) {
      is SwipeEvent -> {
        // Any finger count other than one uses the two-finger names. A tie between |x| and |y|
        // takes the x branch, and a zero value counts as positive, e.g. x=5, y=-5 gives
        // "swipe_right_1".
        val action = if (gestureEvent.fingers == 1) {
          if (abs(gestureEvent.x) >= abs(gestureEvent.y)) {
            if (gestureEvent.x >= 0) {
              "swipe_right_1"
            } else {
              "swipe_left_1"
            }
          } else {
            if (gestureEvent.y >= 0) {
              "swipe_down_1"
            } else {
              "swipe_up_1"
            }
          }
        } else {
          if (abs(gestureEvent.x) >= abs(gestureEvent.y)) {
            if (gestureEvent.x >= 0) {
              "swipe_right_2"
            } else {
              "swipe_left_2"
            }
          } else {
            if (gestureEvent.y >= 0) {
              "swipe_down_2"
            } else {
              "swipe_up_2"
            }
          }
        }

        // An unregistered swipe name is logged and ignored.
        findSharedAction(action)?.execute()
      }

      is TapEvent -> {
        // The cast throws if actionName is not a String.
        findSharedAction(gestureEvent.actionName as String)?.execute()
      }

      is PressEvent -> {
        // Send on "began" state only.
        if (gestureEvent.state() == UIGestureRecognizer.State.Began) {
          findSharedAction(gestureEvent.actionName as String)?.execute()
        }
      }

      is ContinuousEvent -> {

        val action = gestureEvent.actionName as String
        // This is looked up directly instead of through findSharedAction because the entry must be
        // a ContinuousAction.
        val continuousAction = gestureState.actions().sharedActions[action] as? ContinuousAction

        if (continuousAction == null) {
          ArtistHelpers.logError(this, "$action is either null or not a continuous action")
        }

        // Each event passes its z value. A missing or mistyped action is only logged.
        continuousAction?.update(gestureEvent.z)
      }
    }
  }

  override fun setupActions() {
    registerGestures()
  }
}
