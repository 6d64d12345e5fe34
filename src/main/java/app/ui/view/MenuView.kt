package app.ui.view

import android.view.Menu

/** A screen view with an options menu that its menu actions fill and refresh. */
interface MenuView {
    fun invalidateMenu()

    fun getMenu(): Menu?
}
