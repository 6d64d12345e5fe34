package ui.library

import androidx.fragment.app.FragmentManager
import app.container.MenuHost
import app.ui.base.ScreenHost
import ui.pager.DialogView

/**
 * The library pager screen: tabbed library views (DialogView) whose options menu is the current
 * page's (MenuHost), with the search text the pages filter on.
 */
interface LibraryView : ScreenHost, DialogView, MenuHost {
    /** The manager of the pages (the screen's child fragments). */
    val pagerFragmentManager: FragmentManager

    fun getQuery(): String

    fun setQuery(newQuery: String)

    fun clearQuery()
}
