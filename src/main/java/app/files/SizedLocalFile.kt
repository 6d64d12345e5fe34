/*
 * Entry for an audio file with its AudioTag and a mutable duration; equality compares path,
 * modification time and duration.
 */
package app.files

import app.tags.AudioTag
import java.io.File

class SizedLocalFile(file: File, source: AudioTag, @JvmField var duration: Long)
    : SourceFileEntry(file, source, duration) {

    override fun equals(other: Any?): Boolean {
        return other is SizedLocalFile
                && path == other.path
                && lastModified == other.lastModified
                && duration == other.duration
    }
}
