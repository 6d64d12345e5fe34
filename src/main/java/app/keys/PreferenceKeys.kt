package app.keys

import app.compat.MiscUtilsKt

/** Stored-setting keys as the screens use them. */
object PreferenceKeys {
    /** A per-layout flag: on a split (tablet) layout the key gets its "_split" twin. */
    @JvmStatic
    fun booleanKey(key: String): String = MiscUtilsKt.withSplitSuffix(key)
}
