package app.callbacks

import app.functions.ActionCallback
import app.player4.YearDetailFragment

/**
 * A screen action run later (the floating button's tap). [kind] selects the action; [target] is
 * cast to the screen that kind acts on. Kind 5: shuffle the tracks of the year details screen.
 */
class ScheduledAction(private val target: Any, private val kind: Int) : ActionCallback<Unit> {
    override fun invoke() {
        when (kind) {
            5 -> (target as YearDetailFragment).onShuffle()
        }
    }
}
