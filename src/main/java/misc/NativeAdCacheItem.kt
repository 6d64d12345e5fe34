/*
 * Pairs a loaded native ad with its load time in epoch milliseconds, logging loading and
 * destruction; destroy frees the ad itself.
 */
package misc

import com.google.android.gms.ads.nativead.NativeAd
import app.helpers.LogTagged
import logging.LogUtils
import java.util.Calendar

data class NativeAdCacheItem(val cacheTime: Long, val ad: NativeAd) : LogTagged {
    var lastAccessTime: Long? = null

    init {
        LogUtils.w(this, "Loaded ad: $cacheTime")
    }

    fun destroy() {
        val time = Calendar.getInstance().time.time

        LogUtils.w(this, "Destroying ad: $cacheTime. Current time: $time")

        ad.destroy()
    }
}
