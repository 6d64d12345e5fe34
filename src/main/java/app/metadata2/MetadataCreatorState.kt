package app.metadata2

import android.os.Environment
import app.grid.GridState
import app.list.SectionModel
import app.metadata.MetadataStore
import app.preferences.ViewModePreference
import app.widgets.ListItem
import java.io.File

/**
 * State of the metadata creator: the rows being edited, the variables the target screen does not
 * allow, and the store file (under external storage) the finished model is saved to. The callers
 * know the row list by several names (items, lines, models, creatorModels); all are the same list.
 * nextId numbers the rows; dialogs of this screen are tagged with the fragment type.
 */
class MetadataCreatorState(val filename: String, val illegalVars: Set<String>, val fragmentType: String?) :
    SectionModel<MetadataCreatorModel>() {

    @JvmField
    val lines = ArrayList<MetadataCreatorModel>()

    @JvmField
    val models: ArrayList<MetadataCreatorModel> = lines

    @JvmField
    val creatorModels: ArrayList<MetadataCreatorModel> = lines

    @JvmField
    var nextId = 0L

    @JvmField
    val dialogTag: String? = fragmentType

    /** Saved metadata models, read and written as a whole. */
    val metadataStore = MetadataStore(File(Environment.getExternalStorageDirectory(), filename))

    /** The metadata model used per section, by section view type. */
    val metadataModelOverrides: HashMap<Int, List<ListItem>>
        get() = sectionItems

    /** The rows show in view mode 1, the mode whose row model the presenter sets. */
    override val viewModeState = ViewModePreference(1, 1, "metadataCreatorState_viewMode", "metadataCreatorState_viewGridSize")

    private val gridState = GridState(1, false)

    override fun getCurrentGridState(): GridState = gridState
}

/** The creator state under the name the presenter builds it by. */
typealias MetadataCreatorDataSource = MetadataCreatorState
