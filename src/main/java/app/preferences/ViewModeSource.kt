package app.preferences

/**
 * Something that holds a list's view mode and grid size (the view-mode menu reads and writes
 * them). Kotlin states override the property; Java ones implement getViewModeState().
 */
interface ViewModeSource {
    val viewModeState: ViewModePreference
}
