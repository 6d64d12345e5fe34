package metadata

import android.os.Environment
import app.widgets.ListItem
import java.io.File
import preferences.IntPreference
import preferences.ObjectPreference
import recycler.RecyclerState
import recycler.ScrollState
import transition.TransitionState

/**
 * The state of the metadata chooser: which setting it edits ([key], also "_landscape"), the view
 * mode the models are for, the raw resource of the built-in categories, the preference that keeps
 * the chosen category, the variables the models may not use and the file of the user's own models.
 */
class MetadataSelectSettings(
    val key: String,
    val viewMode: Int,
    val contentLayoutId: Int,
    categoryIndexKey: String,
    val illegalVariables: Set<String>,
    val customMetadataFilename: String,
    val fragmentType: String?
) : RecyclerState, TransitionState {

    override val scrollState = ScrollState()

    /** The built-in categories; null until the screen first starts (and after an add). */
    var fileSelector: MetadataCategoryLoader? = null

    /** The user's own models, the last category. */
    val fileNames = MetadataFileStore(File(Environment.getExternalStorageDirectory(), customMetadataFilename))

    var selectedCategoryIndex by IntPreference(categoryIndexKey, 0)

    /** The models shown for the selected category. */
    val defaultItems = ArrayList<ListItem>()

    /** The model the setting holds now. */
    var selectedMetadata: ListItem by ObjectPreference(key, ListItem(0))

    /** Reset (and removing the setting) needs a setting key. */
    val allowDelete: Boolean
        get() = key.isNotBlank()

    /** The built-in categories, then the user's own models as the last one. */
    val categories: List<MetadataCategory>
        get() {
            val loader = fileSelector ?: return emptyList()
            return loader.categories + MetadataCategory("Custom", fileNames.metadataItems)
        }

    /** The index of the user's own category (-1 before the categories are loaded). */
    val customCategoryIndex: Int
        get() = categories.size - 1
}
