package ve

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.files.FileEntry
import fb.PresenterOwner
import pd.MenuBehavior
import prirelor.gmmp.R
import transition.TransitionState

/** One edited tag of the middle-generation tag editor: its work-data key, its view id and its value. */
data class TagField(val key: String, val id: Int, val value: String?)

/**
 * What opens the tag editor (a sticky event): the files, the library ids of the tracks and, when
 * the caller already knows them, the fields to show instead of those read from the first file.
 */
class TagEditorInput(
    val tracks: List<FileEntry>,
    val trackIds: List<Long>,
    val tags: List<TagField> = emptyList()
)

/**
 * The state of the tag editor. Modes: 0 album, 1 artist, 2 album artist, 3 genre, 4 track,
 * 5 folder, 6 composer. Tracks are written in batches of [batchSize] ids.
 */
class TagEditorData(
    val tracks: List<FileEntry>,
    val trackIds: List<Long>,
    val mode: Int
) : TransitionState {
    var tags: List<TagField> = emptyList()
    var editable: Boolean = false
    var lyrics: String? = null
    /** The id of a pending art selection; the selection's answer carries the same id. */
    var albumArtId: Long? = null
    /** The art chosen for the tracks ("EMB|path" for art embedded in another file). */
    var albumArt: String? = null
    val batchSize: Int = 500
}

/** The view of the tag editor: its text fields by view id. */
interface TagEditorView : PresenterOwner {
    /** The current text of the field with this view id ("" when there is none). */
    fun resolveText(id: Int): String

    fun setFieldValue(id: Int, value: String?)

    /** Shows the track-only fields in track mode; [editable] enables the fields. */
    fun setTrackMode(trackMode: Boolean, editable: Boolean)
}

/** The save and clear items of the tag editor's options menu. */
class ActionBehavior(private val onSave: () -> Unit, private val onClear: () -> Unit) : MenuBehavior {
    override fun inflateMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_tag_editor, menu)
    }

    override fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean = when (itemId) {
        R.id.menu_save_tag -> { onSave(); true }
        R.id.menu_clear_tag -> { onClear(); true }
        else -> false
    }
}
