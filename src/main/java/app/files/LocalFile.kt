/*
 * Wraps a File with an optional modification time and a mutable selection flag, and builds a
 * TrackInfo holding the file name and absolute path, with fixed placeholder numbers and dates.
 * Equality compares path and modification time, while the hash uses the path alone.
 */
package app.files

import data.model.Track2 as TrackInfo
import java.io.File
import java.util.Date

open class LocalFile(@JvmField val file: File, val lastModified: Long?) {
    open val fileName: String
        get() = file.name

    val path: String
        get() = file.absolutePath

    var selected: Boolean = false

    open fun toTrackInfo() = TrackInfo(
        fileName, 1, 1, -1L, 0, 0, 0, 0, 0,
        path,
        Date(),
        Date(0L),
        Date(0L),
        1,
    )

    override fun equals(other: Any?): Boolean {
        return other is LocalFile
                && path == other.path
                && lastModified == other.lastModified
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    final override fun toString(): String {
        return fileName
    }
}
