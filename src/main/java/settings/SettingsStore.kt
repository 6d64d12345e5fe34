package settings

/** See prefs.SettingsStore. */
typealias SettingsStore = prefs.SettingsStore
