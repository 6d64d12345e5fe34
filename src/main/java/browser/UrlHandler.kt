package browser

import actions.OpenUrlEvent
import android.content.Intent
import android.net.Uri

/** Opens the page of an [OpenUrlEvent] in the browser. */
object UrlHandler {
    @JvmStatic
    fun open(event: OpenUrlEvent) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(event.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            event.context.startActivity(intent)
        } catch (e: Exception) {
            // No app can show web pages: nothing to do.
        }
    }
}
