package app.sortmenu

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import app.preferences.ViewModeStateHolder
import app.preferences.ViewModeTables
import core.AppContext
import prirelor.gmmp.R

/**
 * The grid size part of a list's view menu: while the list shows a grid view mode, a "Grid size"
 * submenu offers 2 to 5 columns with the stored size checked; picking one stores it as the list's
 * grid size, which the list follows.
 */
class ViewModeMenuCallback2(private val state: ViewModeStateHolder) : MenuHost {

    private val sizes = linkedMapOf(
        R.id.menu_grid_size_2 to 2,
        R.id.menu_grid_size_3 to 3,
        R.id.menu_grid_size_4 to 4,
        R.id.menu_grid_size_5 to 5)

    override fun isSearchEnabled(): Boolean = false

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
        val viewModeState = state.viewModeState
        // Only the grid layouts (Layout 2 and Layout 5, with their variants) are drawn in the grid size's columns.
        val mode = viewModeState.viewMode.value
        if (!(ViewModeTables.isModeTwo(mode) || ViewModeTables.isModeFour(mode)) || menu.findItem(R.id.menu_grid_size) != null) {
            return true
        }
        val subMenu = menu.addSubMenu(Menu.NONE, R.id.menu_grid_size, Menu.CATEGORY_SECONDARY, R.string.menu_grid_size)
        val current = viewModeState.viewGridSize.value
        for ((id, size) in sizes) {
            subMenu.add(R.id.menu_grid_size, id, Menu.NONE, AppContext.resources.getString(R.string.menu_grid_size_columns, size))
                .isChecked = size == current
        }
        subMenu.setGroupCheckable(R.id.menu_grid_size, true, true)
        return true
    }

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        val size = sizes[itemId] ?: return false
        state.viewModeState.viewGridSize.value = size
        item.isChecked = true
        return true
    }

    override fun destroy() {}
}
