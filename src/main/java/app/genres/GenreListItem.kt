package app.genres

import android.content.Context
import android.view.View
import app.info.view.ListInfoItem
import app.media.Artist as GenreListResult
import app.ui.presenter.MetadataViewHolder
import app.widgets.ListItem

/**
 * A genre list row: its metadata lines show the genre; [coloredBackground] is the row's
 * metadata background style (0 plain, 2 coloured).
 */
class GenreListItem(view: View, metadataModel: ListItem, coloredBackground: Int) :
    MetadataViewHolder<GenreListResult>(view, metadataModel, true) {

    override var item: GenreListResult? = null

    init {
        metadataView.setHasColoredBackground(coloredBackground)
    }

    override fun bind(context: Context, item: GenreListResult) {
        clearText()
        this.item = item
        bindMetadata(ListInfoItem(item))
    }
}
