package app.layouts

import app.compat.MiscUtilsKt
import optional.Preference
import settings.AppPreferences

/** Stored layout choices of the detail screens. */
object LayoutPreferences {
    /**
     * The album details layout style (default 2, the drawer layout); a split (tablet) layout keeps
     * its own value.
     */
    @JvmStatic
    fun metadataLayout(): Preference<Int> =
        AppPreferences.getStore().intPreference(2, MiscUtilsKt.withSplitSuffix("albumDetailsState_layoutStyle"))
}
