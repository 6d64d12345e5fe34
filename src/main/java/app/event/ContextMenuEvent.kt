package app.event

import android.view.MenuItem
import app.contextmenu.ContextMenuCallback

/** Asks the main screen to list a row's context menu items (browse screens show no popup). */
class ContextMenuEvent(
    val title: String,
    val menuItems: List<MenuItem>,
    val callback: ContextMenuCallback
)
