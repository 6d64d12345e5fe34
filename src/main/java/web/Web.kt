package web

import android.content.Context
import android.content.Intent
import android.net.Uri
import prirelor.gmmp.util.Logger

/** Opens [url] in the browser; without a browser only a warning is logged. */
fun Context.openUrl(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        Logger.warn("openUrl", "No browser for $url", e)
    }
}
