package theme

/** The theme store (Aesthetic), as SettingsPresenter names it. */
typealias ThemeManager = app.functions.Aesthetic
