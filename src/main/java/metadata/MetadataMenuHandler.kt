package metadata

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import app.nav.screens.MetadataSelectPage
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R

/**
 * Adds "Select metadata" to a screen's menu; choosing it opens the metadata selection for the
 * screen's rows (page), which the main screen navigates to.
 */
class MetadataMenuHandler(private val page: MetadataSelectPage) : MenuHost {

    override fun isSearchEnabled(): Boolean = false

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
        if (menu.findItem(R.id.action_metadata_model) == null) {
            menu.add(Menu.NONE, R.id.action_metadata_model, Menu.CATEGORY_SECONDARY, R.string.action_select_metadata)
        }
        return true
    }

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId != R.id.action_metadata_model) {
            return false
        }
        EventBus.getDefault().post(page)
        return true
    }
}
