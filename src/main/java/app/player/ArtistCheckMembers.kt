package app.player

import android.view.View
import app.artist.ArtistDetailsFragment
import app.artist.ArtistLibraryFragment
import app.artist.ArtistLibraryView
import app.backstack.BackstackStore
import app.media.Episode
import app.viewmodel.BaseAdViewModel

// Members of the artist details screen that CallbackHandler kind 4 (an artist entry checked or
// unchecked) uses.

/** The ids of the checked entries of a screen, registered on its presenter under BaseAdViewModel. */
class CheckedItemsController : BaseAdViewModel() {
    /** In the order they were checked. */
    val checkedIds = LinkedHashSet<Long>()

    fun setChecked(id: Long, checked: Boolean) {
        if (checked) checkedIds.add(id) else checkedIds.remove(id)
    }

    fun isChecked(id: Long): Boolean = id in checkedIds

    override fun destroy() {
        checkedIds.clear()
    }
}

/** The presenter's checked-entries controller, or null when the screen registered none. */
fun ArtistLibraryFragment.selectionController(): CheckedItemsController? =
    findHandler(BaseAdViewModel::class, CheckedItemsController::class)

/** The artist the details state shows (throws while none is set, as requireLibraryState does). */
val ArtistDetailsFragment.item: Episode
    get() = requireLibraryState()

/** The id of that artist. */
fun ArtistDetailsFragment.itemId(): Long = item.id

/** Shows the artist in the details view: its name as the title and the header visible. */
fun ArtistLibraryView.showItem(item: Episode) {
    setTitle(item.name)
    headerView?.visibility = View.VISIBLE
}

/**
 * Drops the artist's shared element (the list rows name its image "artist-<id>") so that leaving
 * the screen no longer animates it back.
 */
fun BackstackStore.hideItem(item: Episode) {
    removeEntry("artist-${item.id}")
}
