/*
 * Connects recognized gestures to actions from a definition map. On start it hands the host the
 * map's keys and a callback, and the callback turns each gesture into a key and runs the matching
 * action. Swipes, taps and long presses look up a MediaAction and call perform, while pans look up
 * an Adjustable and pass it a continuous value. Missing or wrongly typed entries are logged as
 * warnings and skipped.
 */
package app.gesture

import android.content.Context
import app.action.MediaAction
import app.gestures.GestureRecognizer
import app.gestures.LongPressRecognizer
import app.gestures.PanRecognizer
import app.gestures.SwipeRecognizer
import app.gestures.TapRecognizer
import app.input.Adjustable
import app.util.AppUtils
import app.viewmodel.BaseAdViewModel
import kotlin.math.abs

class GestureBinder(
    val context: Context,
    val recognizer: GestureHost,
    val actions: GestureDefinitionProvider
) : BaseAdViewModel(), app.helpers.LogTagged {
    fun findSharedAction(name: String): MediaAction? {
        // The definition is fetched on every lookup, so the callback always reads the provider's
        // current map.
        val maybeAction = actions.getDefinition().definitions[name]

        val action = (maybeAction as? MediaAction)

        if (action == null) {
            AppUtils.logWarning(
                this,
                "$name is either null or not a SharedAction"
            )
        }

        return action
    }

    fun registerActions() {
        val actionNames = actions.getDefinition().definitions.keys

        // Only the key set captured here goes to the host, while the callback reads the map again
        // on each gesture.
        recognizer.configureGestures(context, { gesture ->
            AppUtils.logDebug(this, "" + gesture)
            when (gesture) {
                is SwipeRecognizer -> {
                    // the dominant axis picks the direction; one- and two-finger swipes use separate keys
                    val action: String =
                    if (gesture.fingerCount == 1) {
                        // Ties in magnitude go to the x axis, and zero counts as the positive
                        // direction.
                        if (abs(gesture.x) >= abs(gesture.y)) {
                            if (gesture.x >= 0) {
                                "swipe_right_1"
                            } else {
                                "swipe_left_1"
                            }
                        } else {
                            if (gesture.y >= 0) {
                                "swipe_down_1"
                            } else {
                                "swipe_up_1"
                            }
                        }
                    } else {
                        // Any finger count other than 1 lands here; for example, two fingers with
                        // x = -30 and y = 20 give swipe_left_2.
                        if (abs(gesture.x) >= abs(gesture.y)) {
                            if (gesture.x >= 0) {
                                "swipe_right_2"
                            } else {
                                "swipe_left_2"
                            }
                        } else {
                            if (gesture.y >= 0) {
                                "swipe_down_2"
                            } else {
                                "swipe_up_2"
                            }
                        }
                    }

                    findSharedAction(action)?.perform()
                }

                is TapRecognizer -> {
                    findSharedAction(gesture.target ?: "")?.perform()
                }

                is LongPressRecognizer -> {
                    // Acting only on the Began state fires the action once per press rather than
                    // on every later state update.
                    if (gesture.state() == GestureRecognizer.State.Began) {
                        findSharedAction(gesture.target ?: "")?.perform()
                    }
                }

                is PanRecognizer -> {
                    // This branch skips findSharedAction because pans need an Adjustable, not a
                    // MediaAction.
                    val action = actions.getDefinition().definitions[gesture.target ?: ""] as? Adjustable
                    if (action == null) {
                        AppUtils.logWarning(
                            this,
                            "${gesture.target} is either null or not a continuous action"
                        )
                    }

                    action?.adjust(gesture.value)
                }
            }
        }, actionNames)
    }

    /**
     * Each onStart registers with the host again.
     */
    override fun onStart() {
        registerActions()
    }
}
