package helpmenu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import pd.MenuBehavior
import prirelor.gmmp.R
import prirelor.gmmp.util.Logger

/**
 * The help entry of a screen's options menu: it opens the help page [helpUrl] gives at that
 * moment, in the browser.
 */
class HelpMenuBehavior(val context: Context, val helpUrl: () -> String) : MenuBehavior {
    override fun inflateMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gm_help, menu)
    }

    override fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId != R.id.menuHelp) return false
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            Logger.warn("HelpMenuBehavior", "No browser for the help page", e)
        }
        return true
    }
}
