package app.ui.base

import app.nav.screens.NavigationEntry

/** The state of a main navigation host: the entry the main screen starts on. */
interface PresenterModel {
    val startingItem: NavigationEntry
}
