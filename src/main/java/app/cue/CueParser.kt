/*
 * Builds a CueAlbum by feeding every line of a cue sheet to CueLineHandler, then fills in
 * per-track fields. parseAlbumWithMetadata reads each segment's audio tags through AudioTagCache
 * to fill empty album fields and derive track durations. parseAlbumWithoutMetadata only sets the
 * index lists, file name and path. With withFiles, filename and path gain a /CUE| prefix, and the
 * cue file itself becomes the only segment.
 */
package app.cue

import app.compat.MiscUtilsKt
import app.helpers.LogTagged
import app.tags.AudioTagCache
import app.util.ServiceProviderFactory
import java.io.BufferedReader
import java.io.File
import kotlin.jvm.internal.Ref

internal class CueParser(val context: ServiceProviderFactory) : LogTagged {
    fun parseAlbumWithMetadata(reader: BufferedReader, cuePath: String, withFiles: Boolean): CueAlbum {
        val album = readAlbum(reader, cuePath, withFiles)
        album.cueSegments.forEach { segment ->
            var aTrack = AudioTagCache.getTag((segment.file.path))
            // Album fields are filled only while they are empty, so the first segment with a value
            // wins; album art is replaced by every segment that has it.
            if (album.genre.isEmpty()) album.genre = aTrack.genre.ifEmpty { "Unknown" }
            if (album.year <= 0) album.year = aTrack.year
            if (album.title.isEmpty()) album.title = aTrack.album
            if (album.artist.isEmpty()) album.artist = aTrack.artist.ifEmpty { "Unknown Artist" }
            if (aTrack.hasAlbumArt()) album.albumArt = "EMB|${aTrack.filename}"
            // Scaled by 1000 to match the millisecond indices stored by CueLineHandler.
            val ms = aTrack.length * 1000
            val tracks = segment.entries
            val indices = tracks.map { it.index }
            // Each track lasts until the next index; the last one until the end of the file
            var end = ms
            // Example: end 300000 and indices 0, 120000, 195400 give 104600, 75400 and 120000 ms
            // walking backwards, which reverse to 120, 75 and 104 seconds.
            val durations = indices.asReversed().map { index ->
                val duration = end - index
                end -= duration
                duration / 1000
            }.asReversed()
            tracks.forEachIndexed { i, track ->
                track.artist = album.artist
                // Every track gets the full index list of its segment, not only its own index.
                track.indexes = indices
                track.discNumber = aTrack.discNumber ?: 1
                track.duration = durations[i]
                track.genre = album.genre
                track.rating = aTrack.rating
                track.bitrate = aTrack.bitrate
                track.sampleRate = aTrack.sampleRate
                track.channels = aTrack.channelCount
                track.format = File(aTrack.filename).extension.lowercase()
                track.album = album.title
                if (track.performer.isEmpty()) track.performer = album.artist
                track.filename = if (withFiles) "/CUE|${aTrack.filename}" else aTrack.filename
                track.year = album.year
                track.path = if (withFiles) "/CUE|$cuePath" else cuePath
            }
        }
        return album
    }

    fun parseAlbumWithoutMetadata(reader: BufferedReader, cuePath: String, withFiles: Boolean) = readAlbum(
        reader, cuePath, withFiles
    ).apply {
        for (segment in cueSegments) {
            val tracks = segment.entries
            val indices = tracks.map { it.index }
            tracks.forEach { track ->
                track.indexes = indices
                track.filename = segment.file.path
                track.path = if (withFiles) "/CUE|$cuePath" else cuePath
            }
        }
    }

    private fun readAlbum(reader: BufferedReader, cuePath: String, withFiles: Boolean): CueAlbum {
        val album = CueAlbum()
        var currentSegment: CueSegment? = null
        // Here the cue file is the segment, so the handler skips any FILE lines inside it.
        if (withFiles) {
            currentSegment = CueSegment(File(cuePath))
            album.cueSegments.add(currentSegment)
        }
        val currentSegmentRef = Ref.ObjectRef<CueSegment?>().apply {
            element = currentSegment
        }
        // use closes the reader after the last line, and also when the handler throws.
        reader.use {
            MiscUtilsKt.forEachLine(
                it, CueLineHandler(
                    currentSegmentRef = currentSegmentRef, parser = this, album = album, withFiles = withFiles
                )
            )
        }
        return album
    }

}
