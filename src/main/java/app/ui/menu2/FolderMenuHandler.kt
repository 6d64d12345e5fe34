package app.ui.menu2

import android.content.Context
import android.view.MenuItem
import app.files.LocalFile
import app.files.RootEntry
import app.folderbrowser.AlbumListView
import app.folderbrowser.FolderBrowserPresenter
import app.folderbrowser.TrackViewHolder
import app.media3.MediaActions
import app.storage.FolderRoots
import app.views.ButtonHolder
import app.views.PositionCheckable

/**
 * Taps and row menus of the folder browser. Tapping a folder opens it in the same browser (the
 * path strip and the back key lead up again); tapping a file plays it: with "enqueue all on
 * selection" the whole listing is queued and playback starts at the tapped file, otherwise the
 * file alone. Row menu entries are those of any folder-browser row (FolderMenuAction).
 */
class FolderMenuHandler(
    private val state: FolderBrowserPresenter,
    private val view: AlbumListView
) : ActionHandler() {
    private val rowMenu = FolderMenuAction()

    override fun onItemPrimaryAction(context: Context, button: PositionCheckable): Boolean {
        val item = (button as? TrackViewHolder)?.currentFile ?: return false
        if (item is RootEntry) {
            state.fileHistory.onNext(FolderRoots.ROOT)
            return true
        }
        val file = item.file
        if (file.isDirectory) {
            state.fileHistory.onNext(file)
            return true
        }
        // Only playable rows are queued: files and cue tracks, not the folders listed with them.
        val playable: List<LocalFile> = if (state.enqueueAllOnSelection) {
            (state.sourceItems ?: listOf(item)).filter { !it.file.isDirectory && it !is RootEntry }
        } else {
            listOf(item)
        }
        val start = playable.indexOf(item).coerceAtLeast(0)
        // Action 4 plays the list from the start index.
        MediaActions.postItemsAction(playable, 4, start)
        return true
    }

    override fun onMenuItemSelected(context: Context, parentItem: ButtonHolder, button: MenuItem): Boolean =
        rowMenu.onMenuItemSelected(context, parentItem, button)
}
