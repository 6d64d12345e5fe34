package app.album2

import android.view.View
import app.info.view.MixedInfoItem
import app.media.Folder
import app.ui.presenter.MetadataViewHolder
import app.widgets.ListItem

/** A composer row: the composer's name in the list's metadata lines. */
class FolderViewHolder(view: View, listItem: ListItem, selectable: Boolean) :
    MetadataViewHolder<Folder>(view, listItem, selectable) {

    /** The composer on this row, null until one is bound. */
    @JvmField
    var composer: Folder? = null

    override val item: Any?
        get() = composer

    override fun bindItem(context: android.content.Context?, item: Folder, position: Int) {
        clearText()
        composer = item
        bindMetadata(MixedInfoItem(item))
    }
}
