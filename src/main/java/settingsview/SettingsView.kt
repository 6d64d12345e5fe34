package settingsview

import androidx.preference.PreferenceScreen
import app.menu.ScrollableView
import fb.PresenterOwner

/**
 * The settings screen as SettingsPresenter drives it: app.settings2.SettingsView (what
 * SettingsFragment implements) under readable names.
 */
interface SettingsView : app.settings2.SettingsView, PresenterOwner {
    /** Shows a preference screen (SettingsFragment's Z1). */
    fun showScreen(screen: PreferenceScreen) = Z1(screen)

    /** The screen that holds the toolbar (SettingsFragment's L()). */
    val toolbarHost: ScrollableView?
        get() = L()
}
