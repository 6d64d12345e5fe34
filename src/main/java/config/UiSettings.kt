package config

/** See settings.UiSettings. */
typealias UiSettings = settings.UiSettings
