package g9

/** See prefs.SettingsStore. */
typealias SettingsStore = prefs.SettingsStore
