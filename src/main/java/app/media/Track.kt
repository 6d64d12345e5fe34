package app.media

import app.cue.CueAlbum
import app.cue.CueParser
import app.files.FileEntry
import app.files.SourceFileEntry
import app.tags.AudioTagCache
import app.util.AppUtils
import app.util3.DebugLog
import java.io.File
import java.util.Date
import provider.IdProvider

open class Track(override val id: Long) : IdProvider, Playable {
    override var name: String = ""
    override var path: String = ""
    override var duration: Int = 0
    var discNo: Int = 0
    var fallbackTrackNo: Int = 0

    /** Override for the track number; -1 means none. */
    var trackNoOverride: Int = -1

    /**
     * Offset within the source file; equality and hash include it.
     */
    var fileOffset: Long = 0

    override var artist: String = ""
    override var lyrics: String? = null
    override var trackNo: Int = -1

    override var album: String = ""
    /**
     * Starts at -1 rather than 0.
     */
    var rating: Long = -1
    var year: Int = 0
    var genreId: Int = 0
    var composer: String = ""
    var bitrate: Int = 1
    var sampleRate: Int = 0
    var channels: Int = 0
    var addedDate: Date = Date(0)
    var albumArtist: String = ""
    var comment: String? = ""

    /** [trackNoOverride], or [fallbackTrackNo] when the override is -1. */
    val effectiveTrackNo: Int
        get() = if (trackNoOverride == -1) fallbackTrackNo else trackNoOverride

    override fun matches(v: Track2?): Boolean = Playable.Matcher2.isSameSource(this, v)

    /**
     * Returns a CueTrack when the path leads to a cue source with at least one track; otherwise
     * returns this unchanged.
     */
    open fun loadCues(cueCache: HashMap<String, CueAlbum>?): Track {
        // Paths with the "/CUE|" prefix name the source after its five characters, e.g.
        // "/CUE|/music/a.flac" gives "/music/a.flac".
        val fe: FileEntry = if (path.startsWith("/CUE|")) {
            val d = path.substring(5)
            SourceFileEntry(File(d), AudioTagCache.getTag(d), null)
        } else {
            FileEntry(File(path), null)
        }
        // Parsing happens only for entries of kind 2 or those built from a "/CUE|" path.
        return if (fe.kind == 2 || fe is SourceFileEntry) {
            // Cache is keyed by the entry path; with a null cache every call parses again.
            var album = cueCache?.get(fe.path)
            if (album == null) {
                val parser = CueParser(fe)
                parser.parse()
                // Storing before use lets later tracks from the same file skip parsing.
                cueCache?.put(fe.path, parser.result())
                album = parser.result()
            }
            if (album.allTracks.isNotEmpty()) {
                // Copies only the fields listed here; rating, year, genre, bitrate and other tag
                // fields keep CueTrack defaults.
                CueTrack(id).also {
                    it.name = name
                    it.duration = duration
                    it.discNo = discNo
                    it.fallbackTrackNo = fallbackTrackNo
                    it.trackNoOverride = trackNoOverride
                    it.fileOffset = fileOffset
                    it.artist = artist
                    it.lyrics = lyrics
                    it.trackNo = trackNo
                    it.album = this.album
                    try {
                        val trackNo = this.trackNo
                        // A trackNo of zero or below is only logged, leaving path empty and
                        // cueIndexes null.
                        if (trackNo > 0) {
                            // First tries trackNo as a list index, keeping that entry only if its
                            // own number matches, then searches by number.
                            var track = album.allTracks.getOrNull(trackNo)
                            if (track != null && track.trackNo != trackNo) track = null
                            if (track == null) track = album.allTracks.firstOrNull { it.trackNo == trackNo }
                            // Falls back to the last track, e.g. trackNo 5 on a sheet numbered 1
                            // to 3 resolves to track 3; allTracks is non-empty here, so last()
                            // cannot throw.
                            if (track == null) track = album.allTracks.last()
                            it.path = track.path
                            it.cueTrackNo = track.cueTrackNo
                            // Copies the indices into a fresh array.
                            it.cueIndexes = track.indices.toIntArray()
                        } else {
                            AppUtils.logWarning(it, "bad track number in cue")
                        }
                    } catch (inner: Throwable) {
                        DebugLog.logErrorWithCause("safeRun", inner.message, inner)
                    }
                }
            } else this
        } else this
    }

    override fun toString(): String = name

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match keeps a Track from ever equalling a CueTrack, matching CueTrack's own
        // is-check.
        if (javaClass != other?.javaClass) return false
        other as Track
        if (id != other.id) return false
        if (name != other.name) return false
        if (path != other.path) return false
        if (duration != other.duration) return false
        if (discNo != other.discNo) return false
        if (fallbackTrackNo != other.fallbackTrackNo) return false
        if (trackNoOverride != other.trackNoOverride) return false
        if (fileOffset != other.fileOffset) return false
        if (artist != other.artist) return false
        if (lyrics != other.lyrics) return false
        if (trackNo != other.trackNo) return false
        if (album != other.album) return false
        if (rating != other.rating) return false
        if (year != other.year) return false
        if (genreId != other.genreId) return false
        if (composer != other.composer) return false
        if (bitrate != other.bitrate) return false
        if (sampleRate != other.sampleRate) return false
        if (channels != other.channels) return false
        if (addedDate != other.addedDate) return false
        if (albumArtist != other.albumArtist) return false
        if (comment != other.comment) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into 32 bits by xoring its high half onto the low half.
        var result = (id xor (id ushr 32)).toInt()
        result = 31 * result + name.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + duration
        result = 31 * result + discNo
        result = 31 * result + fallbackTrackNo
        result = 31 * result + trackNoOverride
        result = 31 * result + fileOffset.hashCode()
        result = 31 * result + artist.hashCode()
        result = 31 * result + (lyrics?.hashCode() ?: 0)
        result = 31 * result + trackNo
        result = 31 * result + album.hashCode()
        // rating is a Long, so its own hashCode folds it to an Int.
        result = 31 * result + rating.hashCode()
        result = 31 * result + year
        result = 31 * result + genreId
        result = 31 * result + composer.hashCode()
        result = 31 * result + bitrate
        result = 31 * result + sampleRate
        result = 31 * result + channels
        result = 31 * result + addedDate.hashCode()
        result = 31 * result + albumArtist.hashCode()
        result = 31 * result + (comment?.hashCode() ?: 0)
        return result
    }

}
