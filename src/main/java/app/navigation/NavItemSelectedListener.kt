/*
 * Maps each bottom navigation tab's item id to a backstack name and has the fragment's presenter
 * switch to that stack.
 */
package app.navigation

import android.view.MenuItem
import app.bottomnav2.MainNavFragment
import com.google.android.material.navigation.NavigationBarView
import prirelor.gmmp.R

/** Shows the backstack of the tab chosen in the bottom navigation. */
class NavItemSelectedListener(private val fragment: MainNavFragment) : NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // An unknown item id returns false, so the bar does not show that item as selected.
        val stack = when (item.itemId) {
            R.id.tab_library -> "library"
            R.id.tab_queue -> "queue"
            R.id.tab_search -> "search"
            R.id.tab_effects -> "effects"
            R.id.tab_settings -> "settings"
            else -> return false
        }
        // With no presenter the switch is skipped, yet true is still returned and the tab shows as
        // selected.
        fragment.presenter?.setActiveStack(stack)
        return true
    }
}
