package app.playlistlist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.helpers.ViewHelper
import app.info.view.GenericInfoItem
import app.media.Playlist
import app.preferences.ViewModeTables
import app.ui.presenter.MetadataViewHolder
import app.ui.presenter.SelectableAdapter
import app.widgets.ListItem

/** A playlist row: the playlist's name (or its file's name) in the list's metadata lines. */
class PickerViewHolder(view: View, listItem: ListItem) : MetadataViewHolder<Playlist>(view, listItem, true) {
    /** The playlist on this row, null until one is bound. */
    @JvmField
    var selectedItem: Playlist? = null

    override val item: Any?
        get() = selectedItem

    override fun bind(context: Context, item: Playlist) {
        selectedItem = item
        clearText()
        bindMetadata(GenericInfoItem(item, 1))
        super.bind(context, item)
    }
}

/** The rows of a playlist list, laid out for [viewMode] with the list's metadata [lines]. */
open class PlaylistAdapter(context: Context, viewMode: Int, lines: List<ListItem>) :
    SelectableAdapter<Playlist, PickerViewHolder>(viewMode, context, lines, true) {

    override fun createItemViewHolder(viewMode: Int, listItem: ListItem, viewGroup: ViewGroup): PickerViewHolder =
        PickerViewHolder(ViewHelper.inflateLayout(viewGroup, ViewModeTables.getPrimaryResId(viewMode), false), listItem)
}
