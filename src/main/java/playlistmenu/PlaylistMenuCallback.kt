package playlistmenu

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import app.playlist.EnqueueAllStateHolder
import prirelor.gmmp.R

/**
 * The "save changes automatically" check item of the playlist editor's menu: it shows and toggles
 * the stored setting (edits are then written when the screen stops).
 */
class PlaylistMenuCallback(private val state: EnqueueAllStateHolder) : MenuHost {
    override fun isSearchEnabled(): Boolean = false

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
        menu.findItem(R.id.menu_playlist_autosave)?.isChecked = state.getEnqueueAllState().value
        return true
    }

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId != R.id.menu_playlist_autosave) return false
        val autoSave = !state.getEnqueueAllState().value
        state.getEnqueueAllState().set(autoSave)
        item.isChecked = autoSave
        return true
    }
}
