package app.genres

import android.content.Context
import android.view.View
import app.info.view.ListInfoItem
import app.media.Artist
import app.ui.presenter.MetadataViewHolder
import app.widgets.ListItem

/** A genre row: the genre's name in the list's metadata lines. */
class GenreViewHolder(view: View, listItem: ListItem, selectable: Boolean) :
    MetadataViewHolder<Artist>(view, listItem, selectable) {

    /** The genre on this row, null until one is bound. */
    @JvmField
    var artist: Artist? = null

    override val item: Any?
        get() = artist

    override fun bindItem(context: Context?, item: Artist, position: Int) {
        clearText()
        artist = item
        bindMetadata(ListInfoItem(item))
    }
}
