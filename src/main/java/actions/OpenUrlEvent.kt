package actions

import android.content.Context

/** Asks for a web page to be opened (inside the app when [inApp], else in the browser). */
class OpenUrlEvent(val context: Context, val url: String, val inApp: Boolean)
