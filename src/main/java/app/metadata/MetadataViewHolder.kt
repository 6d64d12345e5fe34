/*
 * Binds one metadata row to the itemTitle view and reports lastMetadata as its item, which stays
 * null until it is assigned.
 */
package app.metadata

import android.view.View
import app.adapter.ItemActionHelper
import app.ui.base.ListItemViewHolder
import app.viewbinding.viewBinding
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CustomMetadataView

class MetadataViewHolder(view: View, val callbacks: ItemActionHelper)
    : ListItemViewHolder<List<ListItem>>(view, bindItemView = true) {
    val metadataView by viewBinding<CustomMetadataView>(R.id.itemTitle)
    var lastMetadata: ListItem? = null

    override val item: Any? get() {
        return lastMetadata
    }

    companion object
}
