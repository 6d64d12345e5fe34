/*
 * Base record for a library track, and the step that turns a track stored inside a cue sheet into
 * a CueTrack. loadCues maps the path to a file entry, takes the parsed sheet from the caller's
 * cache or parses and stores it, then copies core fields into a new CueTrack that points at the
 * matching sheet entry. Other tracks, and sheets with no tracks, come back unchanged.
 */
package app.media

import app.cue.CueAlbum
import app.cue.CueParser
import app.util.ServiceProviderFactory
import java.io.StringReader
import app.files.FileEntry
import app.files.SourceFileEntry
import app.tags.AudioTagCache
import prirelor.gmmp.util.Logger
import app.util3.DebugLog
import java.io.File
import java.util.Date
import provider.IdProvider

open class Track(@JvmField val id: Long) : IdProvider, Playable {
    override fun getId(): Long = id

    @JvmField var name: String = ""
    override fun getName(): String = name
    @JvmField var path: String = ""
    override fun getPath(): String = path
    @JvmField var duration: Int = 0
    override fun getDuration(): Int = duration
    @JvmField var discNo: Int = 0
    @JvmField var fallbackTrackNo: Int = 0

    /** Override for the track number; -1 means none. */
    @JvmField var trackNoOverride: Int = -1

    @JvmField var fileOffset: Long = 0

    @JvmField var artist: String = ""
    override fun getArtist(): String = artist
    @JvmField var lyrics: String? = null
    override fun getLyrics(): String? = lyrics
    @JvmField var trackNo: Int = -1
    override fun getTrackNo(): Int = trackNo

    @JvmField var album: String = ""
    override fun getAlbum(): String = album
    @JvmField var rating: Long = -1
    @JvmField var year: Int = 0
    @JvmField var genreId: Int = 0
    /** Genre name, play and skip counts; filled where a loader reads them, else "" and 0. */
    @JvmField var genre: String = ""
    @JvmField var playCount: Int = 0
    @JvmField var skipCount: Int = 0
    @JvmField var composer: String = ""
    @JvmField var bitrate: Int = 1
    @JvmField var sampleRate: Int = 0
    @JvmField var channels: Int = 0
    @JvmField var addedDate: Date = Date(0)
    @JvmField var albumArtist: String = ""
    @JvmField var comment: String? = ""

    /** [trackNoOverride], or [fallbackTrackNo] when the override is -1. */
    val effectiveTrackNo: Int
        get() = if (trackNoOverride == -1) fallbackTrackNo else trackNoOverride

    override fun matches(v: Track2?): Boolean = Playable.Matcher2.isSameSource(this, v)

    /**
     * cueCache maps an entry path to its CueAlbum, and any other value type stored there fails the
     * cast. A null cache means the sheet is parsed on every call. Parse errors propagate; only
     * errors while choosing the entry are caught.
     */
    open fun loadCues(cueCache: HashMap<String, Any>?): Track {
        val fe: FileEntry = if (path.startsWith("/CUE|")) {
            val d = path.substring(5)
            SourceFileEntry(File(d), AudioTagCache.getTag(d), null)
        } else {
            FileEntry(File(path), null)
        }
        // Any other entry returns this unchanged.
        return if (fe.kind == 2 || fe is SourceFileEntry) {
            var album = cueCache?.get(fe.path) as CueAlbum?
            if (album == null) {
                val parser = CueParser(ServiceProviderFactory(File(fe.path).parentFile, emptyArray<String>()))
                // A sheet kept in the file's tag names no FILE of its own: its tracks play from
                // that file. A .cue file names its audio files.
                val sheet = if (fe is SourceFileEntry) StringReader(fe.source.cuesheet ?: "").buffered() else File(fe.path).bufferedReader()
                // Passes whether the sheet came from a tag; a null embedded cuesheet was read as
                // empty text.
                album = parser.parseAlbumWithoutMetadata(sheet, fe.path, fe is SourceFileEntry)
                // Later tracks of the same file reuse this parse through the same key.
                cueCache?.put(fe.path, album)
            }
            // An empty album keeps this track; the last() call below relies on this check.
            if (album.getAllTracks().isNotEmpty()) {
                // Only the ten fields set here carry over; path, rating, year, genre and the rest
                // keep CueTrack defaults, and path keeps its default until an entry is chosen.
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
                        // A non-positive number is not looked up: the CueTrack keeps its default
                        // path and only a warning is logged.
                        if (trackNo > 0) {
                            // Tries list position trackNo first and keeps that entry only if its
                            // number equals trackNo; otherwise it searches by number. With entries
                            // numbered 1, 2, 3 at positions 0, 1, 2 and trackNo 2, position 2
                            // holds number 3, so the search picks position 1.
                            var track = album.getAllTracks().getOrNull(trackNo)
                            if (track != null && track.number != trackNo) track = null
                            if (track == null) track = album.getAllTracks().firstOrNull { it.number == trackNo }
                            // If no entry carries trackNo, falls back to the last entry: trackNo 5
                            // in the example above gets number 3.
                            if (track == null) track = album.getAllTracks().last()
                            it.path = track.filename
                            it.cueTrackNo = track.number
                            it.cueIndexes = track.indexes.toIntArray()
                        } else {
                            Logger.warn(it, "bad track number in cue")
                        }
                    } catch (inner: Throwable) {
                        DebugLog.logErrorWithCause("safeRun", inner.message, inner)
                    }
                }
            } else this
        } else this
    }

    override fun toString(): String = name

    /**
     * The javaClass comparison rejects null and makes a Track and a CueTrack never equal each
     * other; genre, playCount and skipCount are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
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
        // Uses the same id fold and multiply-by-31 scheme as FullTrack, over exactly the fields
        // that equals compares.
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
