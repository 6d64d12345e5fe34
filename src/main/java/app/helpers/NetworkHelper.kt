package app.helpers

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device has a network connection now (the art searches are skipped without one). */
object NetworkHelper {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}

/** Whether the device has a network connection now. */
val Context.isAvailable: Boolean
    get() = NetworkHelper.isAvailable(this)
