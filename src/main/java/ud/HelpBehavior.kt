package ud

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.ui.menu.HelpMenuProvider
import pd.MenuBehavior

/**
 * The help item of a middle-generation screen's options menu (see app.ui.menu.HelpMenuProvider):
 * opens [helpUrl] in the browser; [compact] keeps the item in the overflow.
 */
class HelpBehavior(context: Context, helpUrl: String, compact: Boolean = true) : MenuBehavior {
    private val provider = HelpMenuProvider(context, helpUrl, compact)

    override fun inflateMenu(menu: Menu, inflater: MenuInflater) {
        provider.onCreateMenu(menu, inflater)
    }

    override fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean =
        provider.onItemSelected(item, itemId)
}
