package app.ui.menu2

import app.list.ListItem
import app.ui.view.MenuView

/**
 * The menu action a list screen registers under MenuAction: which items its menu shows and what
 * a click on them does. One is registered at a time (default or extended).
 */
abstract class MenuAction(val host: Any, val view: MenuView) : ListItem {
    /** The menu changed: the view redraws it. */
    open fun refresh() = view.invalidateMenu()
}

/** The plain menu of a list screen. */
open class DefaultMenuAction(host: Any, view: MenuView) : MenuAction(host, view)
