/*
 * Options-menu host that adds a help entry and opens helpUrl when that entry is picked. When the
 * uiSettings_showHelpMenu preference is on (its default is true), onCreateMenu inflates either the
 * full or the compact help menu.
 */
package app.ui.menu

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.helpers.HelpUtils
import app.menu2.MenuHost
import prirelor.gmmp.R
import preferences.BooleanPreference

class HelpMenuProvider(
    private val context: Context,
    private val helpUrl: String,
    private val compact: Boolean = true,
    private val showAsAction: Boolean = false,
) : MenuHost {
    private val showHelp: Boolean by BooleanPreference("uiSettings_showHelpMenu", true)

    override fun destroy() = Unit

    override fun onCreateMenu(
        menu: Menu,
        inflater: MenuInflater,
    ): Boolean {
        // Still returns true when nothing is added.
        if (!showHelp) {
            return true
        }
        if (!compact) {
            inflater.inflate(R.menu.activity_menu_help, menu)
            if (showAsAction) {
                // Safe call, so nothing happens if the inflated menu has no help item. Only the
                // full menu can be promoted to the action bar.
                menu.findItem(R.id.menuHelp)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
            return true
        }

        inflater.inflate(R.menu.compact_menu_help, menu)
        return true
    }

    override fun onItemSelected(
        menuItem: MenuItem,
        itemId: Int,
    ): Boolean {
        // Returning false leaves any other item to other handlers.
        if (itemId != R.id.menuHelp) {
            return false
        }

        HelpUtils.openHelp(context, helpUrl)
        return true
    }

    override fun isSearchEnabled(): Boolean
        = true
}
