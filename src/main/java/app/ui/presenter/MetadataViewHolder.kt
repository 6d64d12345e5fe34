/*
 * Row holder that keeps one MetadataModel per row. The model lays out the CustomMetadataView once
 * at construction. Each bind then feeds an item through the model, using the view's text colours,
 * before handing the model back to the view.
 */
package app.ui.presenter

import app.viewbinding.bindView
import android.content.Context
import android.view.View
import app.ui.base.ListItemViewHolder
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import app.info.view.ThemeMode as InfoItem
import app.info.view.PlaceholderInfoItem
import app.widgets.ListItem as MetadataModel

abstract class MetadataViewHolder<T>(
        view: View,
        val metadataModel: MetadataModel,
        isSelectable: Boolean)
    : ListItemViewHolder<T>(view, isSelectable) {

    val metadataView: CustomMetadataView by bindView(R.id.itemTitle)

    @JvmField var selectedPosition: Int? = null

    init {
        metadataView.populateViews(metadataModel)
    }

    open fun clearText(): Unit {
        metadataView.clearText()
    }

    fun bindMetadata(item: Any?) {
        metadataModel.bind(item, metadataView.textColors)

        metadataView.setMetadataModel(metadataModel)
    }

    /** Binds [item] at the holder's position (SelectableAdapter). */
    open fun bind(context: Context, item: T) {
        // bindingAdapterPosition is RecyclerView.NO_POSITION when the holder is not bound to an
        // adapter.
        bindItem(context, item, bindingAdapterPosition)
    }

    /** SelectableSectionAdapter binds its rows through this: the row is bound as the other adapters bind it. */
    override fun onItemSelected(context: Context?, item: T?) {
        // A null context or item falls back to the base handling.
        if (context != null && item != null) bind(context, item) else super.onItemSelected(context, item)
    }

    /** The holder is recycled. */
    fun onRecycled() {
        recycle()
    }

    fun bindParentDirectory(): Unit {
        // Clears the old text before binding a placeholder item for the parent entry.
        clearText()

        bindMetadata(PlaceholderInfoItem(".."))
    }

}
