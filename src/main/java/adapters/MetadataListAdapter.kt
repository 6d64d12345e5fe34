package adapters

import album2.AlbumViewHolder
import android.content.Context
import android.view.ViewGroup
import app.media.Folder
import app.preferences.ViewModeTables
import app.ui.presenter.SelectableAdapter
import app.widgets.ListItem
import common.inflateLayout

/**
 * The composer list's adapter: one metadata row (the line formats of the view mode) per composer,
 * in the row layout of the chosen view mode; [sortMode] starts the section titles' sort.
 */
class MetadataListAdapter(
    context: Context,
    viewMode: Int,
    items: List<ListItem>,
    selectable: Boolean,
    sortMode: Int
) : SelectableAdapter<Folder, AlbumViewHolder>(viewMode, context, items, selectable) {

    init {
        this.sortMode = sortMode
    }

    override fun createItemViewHolder(viewMode: Int, listItem: ListItem, viewGroup: ViewGroup): AlbumViewHolder =
        AlbumViewHolder(inflateLayout(viewGroup, ViewModeTables.getPrimaryResId(viewMode), false), listItem, true)
}
