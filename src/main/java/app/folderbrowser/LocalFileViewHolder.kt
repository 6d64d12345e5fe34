package app.folderbrowser

import android.content.Context
import android.view.View
import app.files.LocalFile
import app.info.view.SmartPlaylistInfoItem
import app.ui.presenter.MetadataViewHolder
import app.widgets.ListItem

/** A file or folder row: the file's names and path in the list's metadata lines. */
class LocalFileViewHolder(view: View, listItem: ListItem, selectable: Boolean) :
    MetadataViewHolder<LocalFile>(view, listItem, selectable) {

    /** The file on this row, null until one is bound. */
    @JvmField
    var file: LocalFile? = null

    override val item: Any?
        get() = file

    /** Binds [item] whatever the holder's position. */
    fun bindItem(context: Context?, item: LocalFile) = bindItem(context, item, bindingAdapterPosition)

    override fun bindItem(context: Context?, item: LocalFile, position: Int) {
        clearText()
        file = item
        bindMetadata(SmartPlaylistInfoItem(item))
    }
}
