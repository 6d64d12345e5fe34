package app.search

/**
 * A screen whose toolbar can offer the library search; a screen says whether it does.
 */
interface SearchView2 {
    /** Whether the search entry is offered on this screen (it is unless the screen says not). */
    fun isSearchEnabled(): Boolean = true
}
