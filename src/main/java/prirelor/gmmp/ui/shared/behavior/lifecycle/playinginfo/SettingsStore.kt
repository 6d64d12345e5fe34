package prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo

/** See prefs.SettingsStore. */
typealias SettingsStore = prefs.SettingsStore
