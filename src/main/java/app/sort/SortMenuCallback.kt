package app.sort

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import core.AppContext
import headers.HeaderSource
import prirelor.gmmp.R

/**
 * The sort menu of a list: [menuRes] holds one item per sort order the list offers, whose id
 * names the list's sort mode number ("sort_mode_8" is mode 8), and the ascending / descending
 * items, each kind in a single-choice group of its own. Picking an order stores it in the list's
 * sort settings, which the list follows.
 */
class SortMenuCallback(private val menuRes: Int, private val state: HeaderSource) : MenuHost {

    override fun isSearchEnabled(): Boolean = false

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
        inflater.inflate(menuRes, menu)
        val sortState = state.sortState
        checkCurrentMode(menu, sortState.sortMode.value)
        // Checking an item of a single-choice group unchecks the others of its group.
        menu.findItem(if (sortState.sortDescending.value) R.id.menu_descending else R.id.menu_ascending)?.isChecked = true
        return true
    }

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        val sortState = state.sortState
        when (itemId) {
            R.id.menu_ascending -> sortState.sortDescending.value = false
            R.id.menu_descending -> sortState.sortDescending.value = true
            else -> sortState.sortMode.value = sortModeOf(itemId) ?: return false
        }
        item.isChecked = true
        return true
    }

    private fun checkCurrentMode(menu: Menu, current: Int) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (sortModeOf(item.itemId) == current) {
                item.isChecked = true
            }
            item.subMenu?.let { checkCurrentMode(it, current) }
        }
    }

    private fun sortModeOf(itemId: Int): Int? {
        val name = runCatching { AppContext.resources?.getResourceEntryName(itemId) }.getOrNull() ?: return null
        return name.removePrefix("sort_mode_").takeIf { it != name }?.toIntOrNull()
    }
}
