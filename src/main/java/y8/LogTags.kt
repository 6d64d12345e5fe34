package y8

import app.helpers.LogTagged

/** Log tags of the middle-generation presenters and behaviors. */
object LogTags {
    /** The log tag of [owner] (its own when it has one, else its class name). */
    @JvmStatic
    fun tagOf(owner: Any): String = LogTagged.LogTagDefaults.tagFor(owner)
}
