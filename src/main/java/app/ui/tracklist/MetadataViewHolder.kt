/*
 * Row holder for one metadata entry: on creation it applies the current color theme and fills its
 * metadata view from the given ListItem, and it exposes the bound entry as its item, the entry's
 * name as its label, and an optional drag handle.
 */
package app.ui.tracklist


import prirelor.gmmp.R
import android.view.View
import app.widgets.ListItem
import app.palette.model.ThemeManager.ThemeManagerFactory as ThemeManager
import app.ui.base.DraggableViewHolder
import app.ui.base.ListItemViewHolder
import app.viewbinding.bindItemView
import app.viewbinding.bindOptionalItemView
import prirelor.gmmp.ui.shared.view.CustomMetadataView

internal class MetadataViewHolder(view: View, val listItem: ListItem)
    : ListItemViewHolder<List<ListItemEntry>>(view, true), DraggableViewHolder {
    val metadataView by bindItemView<CustomMetadataView>(R.id.songMetadataView)
    /**
     * Null when the row layout has no drag handle.
     */
    override val dragHandleView: View? by bindOptionalItemView(R.id.song_drag_handle)

    init {
        setSettings(ThemeManager.getInstance(view.context).colorTheme)
        metadataView.populateViews(listItem)
    }

    override val item: Any?
        get() = metadataItem

    /**
     * Never assigned inside this class; item and label both stay null until something outside sets
     * it.
     */
    var metadataItem: ListItemEntry? = null

    /** The entry's name, the row's text; the rename dialog starts from it. */
    override val label: CharSequence?
        get() = metadataItem?.getName()

    companion object
}
