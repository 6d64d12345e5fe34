package app.settings

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import prirelor.gmmp.R

/**
 * The "album art" item of a details screen's menu: choosing it runs [onSelect] (the screen opens
 * the album art selector for its album).
 */
class ArtSelectAction(val state: Any?, private val onSelect: () -> Unit) : MenuHost {
    override fun isSearchEnabled(): Boolean = false

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
        if (menu.findItem(R.id.action_select_album_art) == null) {
            menu.add(Menu.NONE, R.id.action_select_album_art, Menu.NONE, R.string.album_art)
        }
        return true
    }

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId != R.id.action_select_album_art) return false
        onSelect()
        return true
    }
}
