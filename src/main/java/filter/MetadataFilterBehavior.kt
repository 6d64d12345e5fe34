package filter

import app.widgets.ListItem
import metadata.MetadataSelectSettings
import pd.FilterMetadataKey

/**
 * The row behavior of the metadata chooser: a picked model becomes the setting's model, and
 * [onChanged] then redraws the list.
 */
class MetadataFilterBehavior(
    private val settings: MetadataSelectSettings,
    private val onChanged: () -> Unit
) : FilterMetadataKey {

    fun onItemSelected(item: ListItem) {
        settings.selectedMetadata = item
        onChanged()
    }
}
