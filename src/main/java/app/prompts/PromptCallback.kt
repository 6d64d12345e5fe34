package app.prompts

import prirelor.gmmp.ui.main.PromptEvent

/**
 * Receives the answer to a prompt the main view showed; kind picks the action.
 * Kind 3: the target is the PromptEvent, whose onResult gets the answer.
 */
class PromptCallback(private val target: Any, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (kind) {
            3 -> (target as PromptEvent).onResult?.invoke(arg)
        }
    }
}
