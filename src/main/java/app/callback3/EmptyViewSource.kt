package app.callback3

/**
 * IntProvider in property style, for states written that way: what a list shows while it is
 * empty (mode, icon, title and text resources).
 */
interface EmptyViewSource : IntProvider {
    val emptyIcon: Int? get() = null
    val emptyTitle: Int? get() = null
    val emptyText: Int? get() = null
    val emptyMode: Int get() = 0

    override fun getFirstValue(): Int? = emptyIcon
    override fun getDefaultValue(): Int? = emptyTitle
    override fun getSecondValue(): Int? = emptyText
    override fun getPriority(): Int = emptyMode
}
