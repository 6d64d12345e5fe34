package app.sortmenu

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.library3.ArtistArtSelectorState
import app.menu2.MenuHost
import prirelor.gmmp.R

/**
 * The sort item of the artist art selector's menu: a checkable "descending" entry that flips the
 * stored sort direction of the candidates.
 */
class SortNotifier(private val state: ArtistArtSelectorState) : MenuHost {

    override fun isSearchEnabled(): Boolean = true

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
        menu.add(Menu.NONE, R.id.state_sort_descending, Menu.NONE, R.string.sort_descending)
            .setCheckable(true)
            .setChecked(state.sortSettings.sortDescending.value)
        return true
    }

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId != R.id.state_sort_descending) return false
        val descending = !state.sortSettings.sortDescending.value
        state.sortSettings.sortDescending.value = descending
        item.isChecked = descending
        return true
    }

    override fun destroy() {}
}
