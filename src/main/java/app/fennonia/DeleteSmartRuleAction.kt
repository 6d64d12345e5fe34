package app.fennonia

/** Removes the smart playlist rule at [position] (a rule row's delete action). */
fun interface DeleteSmartRuleAction {
    fun invoke(position: Int)
}
