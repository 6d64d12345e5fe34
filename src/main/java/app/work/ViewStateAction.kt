package app.work

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import prirelor.gmmp.R

/**
 * The "grid" item of a details screen's menu: checked while the screen's stored layout style is
 * the grid (2); choosing it switches between grid and list (1), and the screen follows the setting.
 */
class ViewStateAction(private val host: ViewStateHost) : MenuHost {

    override fun isSearchEnabled(): Boolean = false

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
        if (menu.findItem(R.id.menu_layout_grid) == null) {
            menu.add(Menu.NONE, R.id.menu_layout_grid, Menu.CATEGORY_SECONDARY, R.string.menu_layout_grid)
                .setCheckable(true)
                .isChecked = host.layoutStylePreference().value == 2
        }
        return true
    }

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId != R.id.menu_layout_grid) return false
        val preference = host.layoutStylePreference()
        val grid = preference.value != 2
        preference.value = if (grid) 2 else 1
        item.isChecked = grid
        return true
    }

    override fun destroy() {}
}
