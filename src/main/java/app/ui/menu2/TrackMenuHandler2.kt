package app.ui.menu2

import android.view.KeyEvent
import app.folderbrowser.FolderBrowserPresenter
import app.input2.KeyEventHandler
import app.storage.FolderRoots

/**
 * The back key of the folder browser goes up one folder. At a scan folder it goes to the list
 * of scan folders when there are several; at the top it is left to the screen (not handled).
 */
class TrackMenuHandler2(private val state: FolderBrowserPresenter) : KeyEventHandler() {
    override fun onKeyEvent(keyCode: Int, keyEvent: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        val current = state.currentFolder
        if (current == FolderRoots.ROOT) return false
        val scanFolders = FolderBrowserPresenter.scanFolders()
        val up = if (scanFolders.contains(current)) {
            if (scanFolders.size > 1) FolderRoots.ROOT else null
        } else {
            current.parentFile
        }
        if (up == null) return false
        // Screens pass key presses only (onKeyDown), so each press moves up one level.
        state.fileHistory.onNext(up)
        return true
    }
}
