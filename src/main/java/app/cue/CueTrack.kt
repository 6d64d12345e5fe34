package app.cue

import data.model.Track2 as TrackRow
import java.util.Date

/**
 * One TRACK of a cue sheet: its number, title and performer, the start of its audio (INDEX 01) in
 * milliseconds, and what the parser fills in from the file's tag (artist, album, genre, year,
 * disc number, rating, duration in seconds, the audio file and the sheet's path).
 */
class CueTrack {
    @JvmField var number: Int = 0
    @JvmField var title: String = ""
    @JvmField var performer: String = ""
    @JvmField var index: Int = 0
    /** The starts of every track of the segment, in order. */
    @JvmField var indexes: List<Int> = emptyList()
    @JvmField var artist: String = ""
    @JvmField var album: String = ""
    @JvmField var genre: String = ""
    @JvmField var year: Int = 0
    @JvmField var discNumber: Int = 1
    @JvmField var rating: Int = 0
    @JvmField var duration: Int = 0
    /** The bitrate of the audio file, from its tag (0 when the tag was not read). */
    @JvmField var bitrate: Int = 0
    /** The sample rate and channel count of the audio file, from its tag (0 when not read). */
    @JvmField var sampleRate: Int = 0
    @JvmField var channels: Int = 0
    /** The audio file's format: its extension in lower case ("" when the tag was not read). */
    @JvmField var format: String = ""
    /** Times played; a cue entry keeps no count of its own, so it stays 0. */
    @JvmField var playCount: Int = 0
    /** The audio file the track is read from. */
    @JvmField var filename: String = ""
    /** The cue sheet (or, for a sheet in a tag, the audio file) the track belongs to. */
    @JvmField var path: String = ""

    /** The track as a tracks table row with the given id (the row id is set only when positive). */
    fun toTrackInfo(id: Long): TrackRow {
        val now = Date()
        val row = TrackRow(title, number, discNumber, 0L, year, duration, rating, 0, 0, path, now, Date(0), now, 0)
        if (id > 0) row.songId = id
        return row
    }

    override fun equals(other: Any?): Boolean =
        other is CueTrack && number == other.number && index == other.index && path == other.path && title == other.title

    override fun hashCode(): Int = (path.hashCode() * 31 + number) * 31 + index
}
