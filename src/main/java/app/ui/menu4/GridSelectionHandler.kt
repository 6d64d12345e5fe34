package app.ui.menu4

import android.content.Context
import android.view.MenuItem
import app.actions.FileDeleteActions
import app.files.FileEntry
import app.media3.MediaActions
import app.menu4.SelectionActionMode
import app.smartplaylist.SmartPlaylist
import app.ui.base.SelectionHost
import prirelor.gmmp.R

/**
 * The selection (action mode) of the smart playlist grid: the queue actions (play, play next,
 * enqueue) take the selected smart playlists' files, delete asks to remove those files.
 */
class GridSelectionHandler(context: Context, host: SelectionHost) :
    SelectionActionMode<SmartPlaylist>(R.menu.menu_smart_selection, context, host) {

    override fun handleAction(item: MenuItem, list: ArrayList<SmartPlaylist>): Boolean {
        val files = list.mapNotNull { it.file }.map { FileEntry(it, null) }
        val position = getPositionForMenuItem(item)
        when {
            position != -1 -> MediaActions.postQueueOrder(position, 9, files, false)
            item.itemId == R.id.menu_delete -> FileDeleteActions.showDeleteConfirmation(context, files)
            else -> return false
        }
        return true
    }
}
