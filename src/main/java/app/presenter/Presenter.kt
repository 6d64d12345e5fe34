package app.presenter

import app.preferences.ViewModeStateHolder

/**
 * A detail screen's state as its presenter and menus read it: the view mode (through
 * [ViewModeStateHolder]), the grid span and the title, subtitle and menu resources.
 */
interface Presenter : ViewModeStateHolder {
    val gridSpan: Int
    val titleResId: Int
    val subtitleResId: Int?
    val menuResId: Int?
}
