package settingsview

import fb.PresenterOwner

/**
 * The settings screen as SettingsPresenter drives it: app.settings2.SettingsView (what
 * SettingsFragment implements) with its presenter.
 */
interface SettingsView : app.settings2.SettingsView, PresenterOwner
