package app.compat

import android.os.Build

/** The device's Android API level. */
object ApiLevel {
    @JvmStatic
    fun isAtLeast(level: Int): Boolean = Build.VERSION.SDK_INT >= level
}
