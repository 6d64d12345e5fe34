package app.metadata2

import android.view.View
import app.widgets.ListItem
import metadatacreator.MetadataCreatorViewHolder

/** The metadata creator's row holder as the grid adapter (BottomNavAdapter) builds it. */
class MetadataGridViewHolder(view: View, listItem: ListItem, isSelectable: Boolean) :
    MetadataCreatorViewHolder(view, listItem, isSelectable) {

    companion object {
        /** The adapter's view type for these rows. */
        @JvmField
        val VIEW_TYPE = 1
    }
}

/** The creator's row holder under the name the creator fragment uses. */
typealias MetadataCreatorView = MetadataGridViewHolder
