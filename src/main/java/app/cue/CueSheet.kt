package app.cue

import app.files.LocalFile
import app.files.SourceFileEntry
import app.util.ServiceProviderFactory
import java.io.File
import java.io.StringReader

/**
 * A cue sheet of the folder browser: a .cue file, or the sheet kept in an audio file's tag
 * ([entry] is then a SourceFileEntry, and its tracks play from that file). [parse] reads it into
 * [album] (its files and tracks, without reading the audio files' tags).
 */
internal class CueSheet(val entry: LocalFile) {
    var album: CueAlbum = CueAlbum()
        private set

    fun parse(): CueAlbum {
        val embedded = entry is SourceFileEntry
        val reader = if (entry is SourceFileEntry) StringReader(entry.source.cuesheet ?: "").buffered()
            else File(entry.path).bufferedReader()
        album = reader.use { CueParser(ServiceProviderFactory(File(entry.path).parentFile, emptyArray<String>())).parseAlbumWithoutMetadata(it, entry.path, embedded) }
        return album
    }
}
