/*
 * Complete metadata record for one audio file, used as a playable item with extra tag, rating and
 * file fields. Every field is public and mutable, and the getters just return them. Equality and
 * hashing cover every field except durationMs, so two records match only when all of that metadata
 * agrees.
 */
package app.media

import java.util.Date
import provider.CountProvider
import provider.IdProvider

class FullTrack(@JvmField val id: Long) : IdProvider, CountProvider, Playable {
    override fun getId(): Long = id

    @JvmField var name: String = ""
    override fun getName(): String = name
    @JvmField var trackNo: Int = -1
    override fun getTrackNo(): Int = trackNo
    @JvmField var path: String = ""
    override fun getPath(): String = path
    @JvmField var duration: Int = 0
    override fun getDuration(): Int = duration
    @JvmField var bitrate: Int = 0
    @JvmField var artist: String = ""
    override fun getArtist(): String = artist
    @JvmField var lyrics: String? = null
    override fun getLyrics(): String? = lyrics
    @JvmField var album: String = ""
    override fun getAlbum(): String = album
    @JvmField var discNo: Int = 0
    @JvmField var rating: Int = 0
    @JvmField var albumArtist: String = ""
    /**
     * Starts at 1, while Track's playCount starts at 0.
     */
    @JvmField var playCount: Int = 1
    @JvmField var year: Int = 0
    @JvmField var genreId: Int = 0
    @JvmField var composer: String? = null
    @JvmField var addedDate: Date = Date(0)
    @JvmField var modifiedDate: Date = Date(0)
    @JvmField var lastPlayed: Date = Date(0)
    @JvmField var sampleRate: Int = 0
    @JvmField var fileSize: Long = 0L
    /**
     * Nullable but starts as an empty string, so null and empty are different values for equals.
     */
    @JvmField var comment: String? = ""
    /**
     * Starts at -1 and is left out of equals and hashCode, so changing it keeps the object's place
     * in hashed collections.
     */
    @JvmField var durationMs: Long = -1

    /**
     * The count reported to CountProvider is the sample rate.
     */
    override val count: Int
        get() = sampleRate

    override fun matches(v: Track2?): Boolean = Playable.Matcher2.isSameSource(this, v)

    override fun toString(): String = name

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // other?.javaClass is null when other is null, so a null argument returns false here.
        if (other?.javaClass != this.javaClass) return false
        other as FullTrack
        if (id != other.id) return false
        if (name != other.name) return false
        if (trackNo != other.trackNo) return false
        if (path != other.path) return false
        if (duration != other.duration) return false
        if (bitrate != other.bitrate) return false
        if (artist != other.artist) return false
        if (lyrics != other.lyrics) return false
        if (album != other.album) return false
        if (discNo != other.discNo) return false
        if (rating != other.rating) return false
        if (albumArtist != other.albumArtist) return false
        if (playCount != other.playCount) return false
        if (year != other.year) return false
        if (genreId != other.genreId) return false
        if (composer != other.composer) return false
        if (addedDate != other.addedDate) return false
        if (modifiedDate != other.modifiedDate) return false
        if (lastPlayed != other.lastPlayed) return false
        if (sampleRate != other.sampleRate) return false
        if (fileSize != other.fileSize) return false
        if (comment != other.comment) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the Long id into an Int by xoring its high half into its low half: id
        // 0x1_0000_0002 xor 1 is 0x1_0000_0003, whose low 32 bits give 3.
        var result = (id xor (id ushr 32)).toInt()
        // Each step multiplies by 31 and adds the next field, in the same order that equals
        // compares them, so equal objects hash equally.
        result = 31 * result + name.hashCode()
        result = 31 * result + trackNo
        result = 31 * result + path.hashCode()
        result = 31 * result + duration
        result = 31 * result + bitrate
        result = 31 * result + artist.hashCode()
        // Null nullable fields contribute 0.
        result = 31 * result + (lyrics?.hashCode() ?: 0)
        result = 31 * result + album.hashCode()
        result = 31 * result + discNo
        result = 31 * result + rating
        result = 31 * result + albumArtist.hashCode()
        result = 31 * result + playCount
        result = 31 * result + year
        result = 31 * result + genreId
        result = 31 * result + (composer?.hashCode() ?: 0)
        result = 31 * result + addedDate.hashCode()
        result = 31 * result + modifiedDate.hashCode()
        result = 31 * result + lastPlayed.hashCode()
        result = 31 * result + sampleRate
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + (comment?.hashCode() ?: 0)
        return result
    }
}
