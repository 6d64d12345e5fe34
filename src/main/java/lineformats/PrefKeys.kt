package lineformats

/** See prefs.PrefKeys. */
typealias PrefKeys = prefs.PrefKeys
