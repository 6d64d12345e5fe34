package app.sort

/** A screen state whose list follows a stored sort (mode, direction, modifier). */
interface SortProvider {
    val sortPreference: SortState
}
