package app.util

import android.content.Context
import app.device.DeviceInfo

/** Checks on a context before work that needs a live one, such as an image load. */
object ContextUtils {

    /** Whether the context can still be used: its activity, if any, is neither finishing nor destroyed. */
    @JvmStatic
    fun isValidContext(context: Context?): Boolean = context != null && !DeviceInfo.isDestroyed(context)
}
