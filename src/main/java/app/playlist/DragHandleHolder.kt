/*
 * Renders one FileEntry as a reorderable list row whose metadata view shows the entry with its
 * position. Construction applies the current color theme and builds the metadata views from the
 * ListItem once; each bindItem clears earlier text, records the entry, then binds the metadata
 * model and hands it back to the view.
 */
package app.playlist

import android.content.Context
import android.view.View
import app.files.FileEntry
import app.info.view.IndexedTrackFields
import app.palette.model.ThemeManager.ThemeManagerFactory as ThemeManager
import app.ui.base.DraggableViewHolder as ItemHolder
import app.ui.presenter.MetadataViewHolder
import app.viewbinding.ViewBindings
import app.widgets.ListItem
import prirelor.gmmp.R

class DragHandleHolder(view: View, listItem: ListItem) : MetadataViewHolder<FileEntry>(view, listItem, true), ItemHolder {
    override val dragHandleView: View by ViewBindings.bindView(this, R.id.drag_handle)
    private var currentItem: FileEntry? = null

    init {
        setSettings(ThemeManager.getInstance(view.context).colorTheme)
        metadataView.populateViews(listItem)
    }

    override fun bindItem(context: Context?, item: FileEntry, position: Int) {
        clearText()
        currentItem = item
        // Track numbers shown to the user start at 1
        val fields = IndexedTrackFields(item, position + 1)
        val textColors = metadataView.textColors
        val model = metadataModel
        model.bind(fields, textColors)
        metadataView.setMetadataModel(model)
    }

    /**
     * Null until the first bindItem call, afterwards the entry from the latest bind.
     */
    override val item: Any?
        get() = currentItem

    companion object {}

}
