package app.player

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import prirelor.gmmp.R

/**
 * The year list's menu for how many years one row covers (yearListState_yearGrouping): single
 * years (1), five years (5) or decades (10). A choice is stored in the preference; the list
 * follows it.
 */
class YearGroupingMenuBehavior(private val state: YearListState) : MenuHost {

    override fun isSearchEnabled(): Boolean = true

    override fun destroy() {
    }

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
        inflater.inflate(R.menu.menu_year_grouping, menu)
        val checkedId = when (state.lazyPreference.value) {
            1 -> R.id.year_grouping_single
            5 -> R.id.year_grouping_five
            10 -> R.id.year_grouping_decade
            else -> 0
        }
        menu.findItem(checkedId)?.isChecked = true
        return true
    }

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        val grouping = when (itemId) {
            R.id.year_grouping_single -> 1
            R.id.year_grouping_five -> 5
            R.id.year_grouping_decade -> 10
            else -> return false
        }
        item.isChecked = true
        state.lazyPreference.set(grouping)
        return true
    }
}
