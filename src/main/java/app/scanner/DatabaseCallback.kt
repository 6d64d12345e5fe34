package app.scanner

import app.callbacks.EqualizerCallback
import app.cue.CueAlbum
import app.files.FileEntry
import app.gesture.GestureBinder
import app.library.dao.ComposerDao
import app.miniplayer.MiniPlayerController
import app.miniplayer.MiniPlayerSettings
import app.miniplayer.PlayerController
import app.player3.GestureController
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.selectedFolder
import prirelor.gmmp.data.database.GMDatabase
import androidx.room.RoomRawQuery as QuerySpec
import androidx.sqlite.SQLiteConnection
import app.viewmodel.BaseAdViewModel
import java.io.File

/**
 * Single-argument callback; [kind] selects which of the grouped actions runs.
 */
class DatabaseCallback(
     val target: Any,
     val source: Any,
     val extra: Any,
    val kind: Int
) : (Any?) -> Any? {
    /**
     * Every branch casts its inputs without checks. A kind paired with the wrong argument types
     * throws ClassCastException. Any kind other than 0, 1 or 2 takes the statement branch.
     */
    override fun invoke(receiver: Any?): Any? {
        return when (kind) {
            0 -> {
                val db = receiver as GMDatabase
                // The sheet's rows and its files' rows are deleted by their exact path; the DAO's
                // delete by URI pattern would read _ and % in a path as wildcards and ignore case.
                val tracks = db.openHelper.writableDatabase
                tracks.execSQL("DELETE FROM tracks WHERE track_uri = ?", arrayOf((target as FileEntry).file.absolutePath))
                val jobData = extra as ScannerJobData
                // Each cue segment's file goes into skipList, so the scan can pass over files the
                // cue sheet already covers. skipList is a set, so repeats are ignored.
                for (seg in (source as CueAlbum).cueSegments) {
                    jobData.skipList.add(seg.file)
                    tracks.execSQL("DELETE FROM tracks WHERE track_uri = ?", arrayOf(seg.file.absolutePath))
                }
                Unit
            }
            1 -> {
                val dialog = receiver as MaterialDialog
                // Returns whatever the chooser helper returns. It does not return Unit like the
                // other action branches.
                // The chooser's own adapter is internal to the dialogs library: its selected folder
                // is read through the dialog.
                (extra as MaterialDialog).selectedFolder()?.let {
                    (source as (MaterialDialog, File) -> Unit).invoke(dialog, it)
                }
            }
            2 -> {
                val position = receiver as Int
                val controller = source as MiniPlayerController
                val context = controller.context
                val lm = controller.findHandler(BaseAdViewModel::class, GestureBinder::class)
                // Applies gestures under the fixed "swipe_right_1" key, using the position passed
                // in as the receiver.
                GestureController.GestureHelper.applyGesturesFull(
                    target as MiniPlayerSettings,
                    context,
                    extra as PlayerController,
                    lm as GestureBinder,
                    "swipe_right_1",
                    position
                )
                Unit
            }
            else -> {
                val spec = source as QuerySpec
                val dao = extra as ComposerDao
                // target is the statement text. receiver must be the SQLiteConnection it is compiled
                // against.
                val stmt = (receiver as SQLiteConnection).prepare(target as String)
                // Binding and reading both sit inside try, so the statement is closed even if
                // either throws.
                try {
                    spec.getBindingFunction().invoke(stmt)
                    // Yields null when the query returns no row. Otherwise it yields the composer
                    // read from the current row.
                    if (stmt.step()) ComposerDao.readComposer(stmt) else null
                } finally {
                    stmt.close()
                }
            }
        }
    }
}
