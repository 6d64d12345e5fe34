package app.prefs

import app.preferences.ViewModePreference

/** The view mode and grid size of a view-selection screen, each under its own preference key. */
class SelectStatePrefs(
    defaultViewMode: Int,
    defaultGridSize: Int,
    viewModeKey: String,
    gridSizeKey: String
) : ViewModePreference(defaultViewMode, defaultGridSize, viewModeKey, gridSizeKey)
