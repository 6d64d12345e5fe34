package folders

import app.files.LocalFile
import java.io.File

/** A folder list screen: its state and the list view it fills (null while no view is bound). */
class FolderPresenter {
    val state = FolderState()
    var albumListView: FolderListView? = null
}

/** What the folder screen keeps across loads. */
class FolderState {
    var sourceItems: List<LocalFile>? = null
    var currentFolder: File = File("/")
    /** The chosen menu (view) mode; getCurrentMode() gives its current holder. */
    val getMenuState = MenuModeState(0)
    /** Per view mode: whether it shows a list (true) or a grid. */
    val itemCache = HashMap<Any?, Boolean>()
    /** Saved scroll position (item, offset) per folder. */
    val getLayoutState = HashMap<File, Pair<Int, Int>>()
}

class MenuModeState(initial: Int) {
    private val current = ModeValue(initial)
    fun getCurrentMode(): ModeValue = current
}

class ModeValue(@JvmField var value: Any?)

/** The list of a folder screen. */
interface FolderListView {
    var position: Pair<Int, Int>
    fun setItems(mediaChanged: Boolean, sourceItems: List<LocalFile>, itemsMenuType: Int, isList: Boolean?)
    fun setScrollPosition(position: Int)
}
