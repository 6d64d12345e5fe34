package app.media

import app.media.extensions.FileExtensions
import app.util.AppUtils
import java.io.File

/** The kind of a file in a browsed folder, by its extension. */
object MediaFiles {
    /** 0 audio, 1 playlist, 2 cue sheet, 4 any other file, 5 a directory. */
    @JvmStatic
    fun getFileType(file: File): Int {
        val path = file.toString()
        return when {
            AppUtils.hasExtension(path, FileExtensions.audioExtensions) -> 0
            AppUtils.hasExtension(path, FileExtensions.playlistExtensions) -> 1
            AppUtils.hasExtension(path, FileExtensions.cueExtensions) -> 2
            file.isDirectory -> 5
            else -> 4
        }
    }
}
