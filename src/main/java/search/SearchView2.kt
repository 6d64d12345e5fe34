package search

import app.menu.ScrollableView
import app.viewmodel.BaseAdViewModel
import prirelor.gmmp.R

/**
 * Offers the library search in a screen's toolbar only where the screen allows it
 * (app.search.SearchView2.isSearchEnabled): each time the screen shows, the search item of its
 * options menu (the main menu item that opens the search page) follows that answer.
 */
class SearchView2(private val view: app.search.SearchView2) : BaseAdViewModel() {
    override fun onShow() {
        val toolbar = (view as? ScrollableView)?.toolbar ?: return
        toolbar.menu.findItem(R.id.action_main_menu)?.isVisible = view.isSearchEnabled()
    }
}
