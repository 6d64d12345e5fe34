package app.gallery

import app.media.FullTrack
import sections.SectionIndexer

/**
 * Takes what BookmarkPresenter worked out off the main thread for its list (kind 11): the tracks
 * with bookmarks, their fast-scroll sections and the index of the playing track (-1 when it is not
 * in the list). The items and sections go to the state and the view; the index goes to the
 * presenter's delegate, which selects that row.
 */
class BookmarkItemsConsumer(
    @JvmField val kind: Int,
    @JvmField val state: BookmarkListState,
    @JvmField val presenter: BookmarkPresenter
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) {
        val (items, sections, current) = result as Triple<List<FullTrack>, SectionIndexer, Int>
        state.items = items
        state.filter = sections
        presenter.view?.setFilterState(sections)
        presenter.getDelegate()?.onItemChanged(current)
    }
}
