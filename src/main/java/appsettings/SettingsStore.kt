package appsettings

/** See prefs.SettingsStore. */
typealias SettingsStore = prefs.SettingsStore
