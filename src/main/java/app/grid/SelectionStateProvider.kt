package app.grid

/** StateProvider in property style: the GridState GridRefresher reads is [selectionState]. */
interface SelectionStateProvider : StateProvider {
    val selectionState: GridState

    override fun getCurrentGridState(): GridState = selectionState
}
