package app.helpers

import android.content.Context
import app.util.StorageUtil
import java.io.File
import java.io.OutputStream
import java.util.Locale

/** Whether this file name ends with "." and one of the extensions (any case). */
fun String.hasAnyExtension(extensions: Array<String>): Boolean {
    val dot = lastIndexOf('.')
    if (dot < 0) return false
    val extension = substring(dot + 1).lowercase(Locale.ROOT)
    return extensions.any { it.lowercase(Locale.ROOT) == extension }
}

/** The file opened for writing (truncated) through the storage access the app has, or null. */
fun Context.openWritableStream(file: File): OutputStream? = StorageUtil.openWritableStream(this, file)
