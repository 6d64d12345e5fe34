package app.statemenu

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.albumart2.AlbumArtSelector
import app.menu2.MenuHost
import prirelor.gmmp.R

/**
 * The options-menu entry for the sort direction of the album art list: a checkable "descending"
 * item that shows and flips the state's stored sort direction.
 */
class StateMenuHandler(private val state: AlbumArtSelector) : MenuHost {

    override fun isSearchEnabled(): Boolean = true

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
        menu.add(Menu.NONE, R.id.state_sort_descending, Menu.NONE, R.string.sort_descending)
            .setCheckable(true)
            .setChecked(state.sortSetting.sortDescending.value)
        return true
    }

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId != R.id.state_sort_descending) return false
        val descending = !state.sortSetting.sortDescending.value
        state.sortSetting.sortDescending.value = descending
        item.isChecked = descending
        return true
    }
}
