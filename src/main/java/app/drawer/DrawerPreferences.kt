package app.drawer

import optional.Preference2
import settings.AppPreferences

/** Stored settings of the navigation drawer. */
object DrawerPreferences {
    /** The navigation style shared by both orientations ("DRAWER" by default). */
    @JvmStatic
    fun navigation(): Preference2<String> =
        AppPreferences.getInstance().getString("uiSettings_navigationMode_all", "DRAWER")
}
