package app.ui.menu2

import app.menu2.MenuHost
import app.nav.screens.MetadataSelectPage
import app.preferences.ViewModeStateHolder
import app.sortmenu.ViewModeMenuCallback2
import metadata.MetadataMenuHandler

/**
 * The view menu entries a list adds beside its view-mode menu. Built from the list's view-mode
 * state it is the grid size submenu; built from the list's metadata page it is "Select metadata",
 * which opens that page.
 */
class ViewModeMenu private constructor(private val host: MenuHost) : MenuHost by host {

    constructor(state: ViewModeStateHolder) : this(ViewModeMenuCallback2(state) as MenuHost)

    constructor(page: MetadataSelectPage) : this(MetadataMenuHandler(page) as MenuHost)
}
