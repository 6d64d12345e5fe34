package je

import autodispose2.ScopeProvider

/** A list that can be scrolled to a row and whose behaviors follow a scope. */
interface ScrollableView {
    fun scrollToPosition(position: Int)
    fun addBehaviorObserver(scope: ScopeProvider) {}
}

/**
 * A presenter of a list that bookmarks and the playing row can be shown in: the list to scroll
 * (each presenter names it its own way; null when there is none).
 */
interface BookmarkView {
    fun lyricView(): ScrollableView? = null
    fun getListView(): ScrollableView? = null
    fun getTrackListView(): ScrollableView? = null
    val scrollableView: ScrollableView?
        get() = null

    /** The list to scroll, whichever way it is named. */
    fun bookmarkList(): ScrollableView? = lyricView() ?: getListView() ?: getTrackListView() ?: scrollableView
}
