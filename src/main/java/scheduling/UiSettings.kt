package scheduling

/** See settings.UiSettings. */
typealias UiSettings = settings.UiSettings
