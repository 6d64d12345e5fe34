package app.artist

/** The artist details screen as its presenter names it: the view contract of ThemeSettingsView. */
typealias ArtistLibraryView = ThemeSettingsView
