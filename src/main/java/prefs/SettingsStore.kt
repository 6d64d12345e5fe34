package prefs

import android.content.SharedPreferences
import optional.PreferenceStore
import settings.AppPreferences

/**
 * The program's settings as the middle-generation presenters read them: settings is the default
 * SharedPreferences, rxSettings makes observable settings (Preference2) over it.
 */
object SettingsStore {
    @JvmStatic
    val settings: SharedPreferences
        get() = AppPreferences.getPreferences()

    @JvmStatic
    val rxSettings: PreferenceStore
        get() = AppPreferences.getStore()
}
