package web

import android.content.Context

/** Opens a web page in the browser. */
object LinkOpener {
    @JvmStatic
    fun open(context: Context, url: String) = context.openUrl(url)
}
