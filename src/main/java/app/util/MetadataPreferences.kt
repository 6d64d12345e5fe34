package app.util

import app.compat.MiscUtilsKt
import settings.AppPreferences
import com.frybits.rx.preferences.rx3.Rx3Preference
import optional.Preference2

/** Questions about the stored metadata models (row templates) of the list screens. */
object MetadataPreferences {
    /**
     * Whether a metadata model was stored under [key] (under the key with the split suffix for the
     * tablet layout when [altLayout] is set, as MetadataPreference keeps it there).
     */
    @JvmStatic
    fun hasPreference(key: String, altLayout: Boolean): Boolean =
        AppPreferences.sharedPreferences().contains(if (altLayout) MiscUtilsKt.withSplitSuffix(key) else key)

    /**
     * The track list's "enqueue all on selection" setting (on by default): whether playing one
     * track of the list queues the whole list.
     */
    @JvmStatic
    fun trackMetadataPreference(): Rx3Preference<Boolean> =
        Preference2("trackListState_enqueueAllOnSelection", true)

    /** Whether a metadata model was stored under any of [keys] (see hasPreference). */
    @JvmStatic
    fun hasAny(keys: List<String>, altLayout: Boolean): Boolean = keys.any { hasPreference(it, altLayout) }
}
