package app.ui.actions

import app.ui.menu2.MenuAction
import app.ui.view.MenuView

/** The extended menu of a list screen (with the screen's state: filters, sort, view mode). */
open class ExtendedMenuAction(host: Any, val state: Any, view: MenuView) : MenuAction(host, view)
