package app.ui.viewmode

import app.preferences.ViewModeTables

/** Groups of view modes (as ViewModeTables numbers them). */
object ViewModeSets {
    /** The list (not grid) modes, whose rows are drawn from text formats only. */
    @JvmField
    val SIMPLE_MODES: List<Int> = ViewModeTables.all.filter { ViewModeTables.isListMode(it) }
}
