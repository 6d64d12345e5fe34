package e9

/** See settings.UiSettings. */
typealias UiSettings = settings.UiSettings
