package common

import settings.AppPreferences

/** Reads a stored int setting, [defaultValue] when it is not set. */
object PreferenceReader {
    @JvmStatic
    fun read(defaultValue: Int, key: String): Int = AppPreferences.prefs().getInt(key, defaultValue)
}
