package selection

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import app.media.controls.ButtonStateProvider

/**
 * Runs the action of the screen's button definition (its ButtonStateProvider config, keyed by
 * view id) when the item of that id is selected, so the play buttons and the menu entries with
 * the same id do the same thing. Adds no items of its own.
 */
class SelectionBinding(private val state: ButtonStateProvider) : MenuHost {
    override fun isSearchEnabled(): Boolean = false

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean = false

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        val definition = state.config.definitions?.get(itemId) ?: return false
        definition.action.execute()
        return true
    }
}
