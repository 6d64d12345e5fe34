package metadatacreator

import android.content.Context
import android.view.View
import app.lines.TextPair
import app.metadata2.MetadataCreatorModel
import app.rows.MetadataRow
import app.ui.presenter.MetadataViewHolder
import app.widgets.ListItem

/**
 * A row of the metadata creator: shows the row's display text (%nm%) and its metadata line (%co%).
 * model is the bound row, null until the first bind.
 */
open class MetadataCreatorViewHolder(view: View, listItem: ListItem, isSelectable: Boolean) :
    MetadataViewHolder<MetadataCreatorModel>(view, listItem, isSelectable) {

    @JvmField
    var model: MetadataCreatorModel? = null

    override val item: Any?
        get() = model

    override fun bind(context: Context, item: MetadataCreatorModel) {
        clearText()
        model = item
        bindMetadata(MetadataRow(TextPair(item.display, item.metadataLine), bindingAdapterPosition))
    }
}
