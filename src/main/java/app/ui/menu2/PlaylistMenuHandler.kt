package app.ui.menu2

import android.content.Context
import android.view.MenuItem
import app.files.LocalFile
import app.storage2.FolderSelectState
import app.views.ButtonHolder
import app.views.PositionCheckable
import prirelor.gmmp.R

/**
 * Row handler of the folder-select list: the row's "remove" menu entry takes its folder (the row's LocalFile) out of the
 * chosen set (the stored set is replaced, not changed in place, so the preference emits). A tap on
 * a row does nothing.
 */
class PlaylistMenuHandler(val state: FolderSelectState) : ActionHandler() {

    override fun onItemPrimaryAction(context: Context, button: PositionCheckable): Boolean = false

    override fun onMenuItemSelected(context: Context, parentItem: ButtonHolder, button: MenuItem): Boolean {
        if (button.itemId != R.id.action_remove) return false
        val path = when (val item = parentItem.item) {
            is LocalFile -> item.file.absolutePath
            else -> return false
        }
        val preference = state.folderList.value
        preference.value = (preference.value - path).toMutableSet()
        return true
    }
}
