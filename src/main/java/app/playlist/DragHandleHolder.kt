package app.playlist

import android.content.Context
import android.view.View
import app.files.FileEntry
import app.info.view.IndexedTrackFields
import app.palette.model.ThemeManager
import app.ui.presenter.MetadataViewHolder
import app.viewbinding.ViewBindings
import app.widgets.ListItem

class DragHandleHolder(view: View, listItem: ListItem) : MetadataViewHolder(view, listItem, true), ItemHolder {
    override val dragHandleView: View by ViewBindings.bindView(this, 2131297201)
    private var currentItem: FileEntry? = null

    init {
        applyColorTheme(ThemeManager.getInstance(view.context).colorTheme)
        metadataView2.bindModel(listItem)
    }

    override fun bind(context: Context, item: Any?, position: Int) {
        // Throws ClassCastException for anything that is not a FileEntry.
        item as FileEntry
        // Clears state from the previous bind before the new item is applied.
        resetState()
        currentItem = item
        // Track numbers shown to the user start at 1
        val fields = IndexedTrackFields(item, position + 1)
        val textColors = metadataView2.textColors
        val model = metadataModel
        model.update(fields, textColors)
        metadataView2.setMetadataModel(model)
    }

    /**
     * Null until the first bind, then the last bound entry.
     */
    override fun getItem(): Any? {
        return currentItem
    }

    companion object {}

}
