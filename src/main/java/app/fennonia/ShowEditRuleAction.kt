package app.fennonia

import app.smartplaylist.ConfigElement

/** Opens the editor of the smart playlist rule at [position] (a rule row's edit action). */
fun interface ShowEditRuleAction {
    fun invoke(rule: ConfigElement, position: Int)
}
