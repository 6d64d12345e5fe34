package app.util

import java.io.File

/** Path helpers. */
object PathHandler {
    /** The canonical path of [file], or its absolute path when that can't be worked out. */
    @JvmStatic
    fun canonicalPathOf(file: File): String? = FileResolver.canonicalPathOf(file)
}
