package app.preferences

import app.compat.MiscUtilsKt

/** Setting keys of the list screens. */
object PrefKeys {
    /** The view-mode key of a list screen; tablets (split layouts) keep their own setting. */
    @JvmStatic
    fun viewMode(key: String): String = MiscUtilsKt.withSplitSuffix(key)
}
