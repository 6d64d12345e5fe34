package app.ui.presenter

import Za.g
import android.view.View
import app.ui.base.ListItemViewHolder
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import info.InfoItem
import app.info.view.PlaceholderInfoItem
import metadata.MetadataModel

abstract class MetadataViewHolder<T>(
        view: View,
        val metadataModel: MetadataModel,
        isSelectable: Boolean)
    : ListItemViewHolder<T>(view, isSelectable) {

    val metadataView: CustomMetadataView by g(R.id.itemTitle)

    var selectedPosition: Int? = null

    init {
        // Runs once per holder, so the metadata layout is fixed for the holder's lifetime.
        metadataView.populateViews(metadataModel)
    }

    open fun clearText(): Unit {
        metadataView.clearText()
    }

    fun bindMetadata(item: InfoItem) {
        metadataModel.bind(item, metadataView.textColors)

        metadataView.metadataModel = metadataModel
    }

    fun bindParentDirectory(): Unit {
        // The text is cleared first so nothing from a previously bound item is left over.
        clearText()

        bindMetadata(PlaceholderInfoItem(".."))
    }

}
