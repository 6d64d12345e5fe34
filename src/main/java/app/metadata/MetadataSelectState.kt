/*
 * Holds the screen's bundle settings, the persisted model and category choices, the editable
 * metadata file and the selected lines. Categories are rebuilt on each call from the cached list,
 * with one final category backed by the file.
 */
package app.metadata

import android.os.Environment
import app.adapter.ItemActionHelper
import app.callback3.IntProvider
import app.grid.GridState
import app.grid.StateProvider
import app.widgets.ListItem
import java.io.File
import preferences.IntPreference
import preferences.ObjectPreference
import prirelor.gmmp.R

class MetadataSelectState(
        val prefKey: String,
        val viewMode: Int,
        val contentResId: Int,
        categoryIndexKey: String,
        val illegalVars: Set<String>,
        val filename: String,
        val fragmentType: String?) : StateProvider, IntProvider {

    private val gridState = GridState(1, false)

    override fun getCurrentGridState(): GridState = gridState

    var cachedMetadataModel: MetadataList? = null
    var currentMetadataModel by ObjectPreference(prefKey, ListItem(0))
    var currentLandscapeMetadataModel by ObjectPreference(prefKey + "_landscape", ListItem(0))
    /**
     * Defaults to 5 when nothing is stored; onStart resets an out-of-range value to 0.
     */
    var categoryIndex by IntPreference(categoryIndexKey, 5)

    /**
     * The file name is resolved against external storage, so the default names a path beneath it.
     */
    val metadataFile = MetadataStore(File(Environment.getExternalStorageDirectory(), filename))
    val selectedLines = java.util.ArrayList<ListItem>()
    val pendingImports = ItemActionHelper()

    val hasPrefKey = !prefKey.isBlank()

    /**
     * With no cached list this is -1; with 3 cached categories it is 3, the file category.
     */
    val lastCategoryIndex: Int
        get() = getCategories().size - 1

    fun getCategories(): java.util.ArrayList<MetadataSelectCategory> {
        val categories = java.util.ArrayList<MetadataSelectCategory>()

        val metadata = cachedMetadataModel
        if (metadata != null) {
            categories.addAll(metadata.items)
            categories.add(MetadataSelectCategory(models = metadataFile.items))
        }

        return categories
    }

    override fun getFirstValue(): Int? {
        return null
    }

    override fun getDefaultValue(): Int? {
        return R.transition.screen_exit
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun getSecondValue(): Int? {
        return R.transition.screen_enter
    }
}
