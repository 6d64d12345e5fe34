package app.ui.toolbar

import android.view.MenuItem

/** A toolbar menu item was clicked. */
class MenuItemClickEvent(val menuItem: MenuItem)
