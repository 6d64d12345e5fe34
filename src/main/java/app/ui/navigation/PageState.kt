package app.ui.navigation

import app.drawer.view.DrawerModel
import app.nav.screens.LibraryTabScreen
import app.nav.screens.NavigationEntry
import app.ui.base.PresenterModel
import prirelor.gmmp.R

/**
 * State of the tabbed main screen (MainScreenController): it starts on the library tabs, and
 * [locked] picks the advanced settings page over the plain one.
 */
open class PageState : PresenterModel {
    @JvmField
    var locked: Boolean = false

    override val startingItem: NavigationEntry
        get() = LibraryTabScreen()

    /** The layout of the tabbed main screen. */
    open fun itemCount(): Int = R.layout.main_screen_tabs

    companion object {
        /** The advanced settings page (shared with the drawer). */
        @JvmStatic
        val nowPlaying: NavigationEntry
            get() = DrawerModel.selectedNavStyle

        /** The plain settings page (shared with the drawer). */
        @JvmStatic
        val library: NavigationEntry
            get() = DrawerModel.defaultNavStyle
    }
}
