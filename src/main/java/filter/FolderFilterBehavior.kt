package filter

import folders.FolderSelectState
import pd.FilterMetadataKey

/** The rows of a folder-select list: removing one takes the folder out of the chosen set. */
class FolderFilterBehavior(val state: FolderSelectState) : FilterMetadataKey {
    fun removeFolder(path: String) {
        state.folders.value = state.folders.value - path
    }
}
