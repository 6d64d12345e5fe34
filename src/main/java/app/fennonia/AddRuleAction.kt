package app.fennonia

import app.smartplaylist.ConfigElement as SmartRuleBase

/**
 * An action used to add a smart playlist rule.
 */
class AddRuleAction(private val receiver: SmartPlaylistEditor) : (SmartRuleBase, Int) -> Unit {
    /**
     * The position is ignored. The rule is appended and gets its id from addRule.
     */
    override operator fun invoke(rule: SmartRuleBase, position: Int) {
        receiver.addRule(rule)
    }
}
