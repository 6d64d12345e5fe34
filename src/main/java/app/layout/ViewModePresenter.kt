package app.layout

import app.viewmode.ViewModeConfig

/** A screen whose rows can use the default view mode or a custom one built from a config. */
interface ViewModePresenter {
    /** The screen's default view mode. */
    val defaultViewMode: Any

    /** Where the custom view mode's config comes from. */
    val viewModeSource: ViewModeSource

    fun setViewMode(mode: Any)

    interface ViewModeSource {
        val config: ViewModeConfig
    }
}
