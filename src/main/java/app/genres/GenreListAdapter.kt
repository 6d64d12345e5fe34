package app.genres

import android.content.Context
import android.view.ViewGroup
import app.media.Artist as GenreListResult
import app.preferences.ViewModeTables
import app.ui.presenter.SelectableAdapter
import app.widgets.ListItem
import common.inflateLayout

/**
 * The genre list's adapter: rows of the chosen view mode. With [isVertical], the subtitled modes
 * get the coloured metadata background; other rows use [coloredBackground].
 */
class GenreListAdapter(
    context: Context,
    viewMode: Int,
    items: List<ListItem>,
    private val isVertical: Boolean,
    private val coloredBackground: Int
) : SelectableAdapter<GenreListResult, GenreListItem>(viewMode, context, items, true) {

    override fun createItemViewHolder(viewMode: Int, listItem: ListItem, viewGroup: ViewGroup): GenreListItem =
        GenreListItem(
            inflateLayout(viewGroup, ViewModeTables.getPrimaryResId(viewMode), false),
            listItem,
            if (isVertical && ViewModeTables.isModeFour(viewMode)) 2 else coloredBackground)
}
