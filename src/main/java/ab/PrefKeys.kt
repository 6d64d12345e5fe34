package ab

/** See prefs.PrefKeys. */
typealias PrefKeys = prefs.PrefKeys
