package app.callbacks

import app.galnetix.GridViewModel

/**
 * Runs the step [kind] picks on [target] when the value it watches changes. Kind 14: the smart
 * playlist grid's view mode or grid size changed, so it shows its items again.
 */
class Callback(@JvmField val target: Any, @JvmField val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            14 -> (target as GridViewModel).refreshItems()
        }
    }
}
