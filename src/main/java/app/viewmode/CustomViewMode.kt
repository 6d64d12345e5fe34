package app.viewmode

/** The row layout settings of a custom view mode: lines per row, art shown, grid columns. */
data class ViewModeConfig(val lines: Int = 2, val showArt: Boolean = true, val columns: Int = 1)

/** A view mode built from a user's config rather than one of the built-in modes. */
data class CustomViewMode(val config: ViewModeConfig)
