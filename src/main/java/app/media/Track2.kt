/*
 * Holds one library track as a mutable record; its fields are written directly and read back
 * through the IdProvider and Playable getters. Equality and hashing cover every field except
 * lastUpdated and lastChecked, while matches defers to Playable.Matcher2 for source comparison.
 */
package app.media

import java.util.Date
import provider.IdProvider

class Track2(@JvmField val id: Long) : IdProvider, Playable {
    override fun getId(): Long = id


    override fun getPath(): String =
        filePath

    override fun getLyrics(): String? =
        albumArtist

    @JvmField var name: String = ""
    override fun getName(): String = name
    @JvmField var trackNo: Int = -1
    override fun getTrackNo(): Int = trackNo
    @JvmField var duration: Int = 0
    override fun getDuration(): Int = duration
    @JvmField var artist: String = ""
    override fun getArtist(): String = artist
    @JvmField var album: String = ""
    override fun getAlbum(): String = album

    @JvmField var filePath: String = ""

    @JvmField var bitrate: Int = 0
    @JvmField var rating: Int = 0
    @JvmField var mediaType: Int = 1

    /**
     * Dates start at the epoch, Date(0), rather than null, so equals and hashCode never meet a
     * null date.
     */
    @JvmField var dateAdded: Date = Date(0)
    @JvmField var dateModified: Date = Date(0)
    @JvmField var lastPlayed: Date = Date(0)

    @JvmField var sortAlbum: String = ""
    @JvmField var sortArtist: String? = ""

    @JvmField var albumArtist: String? = null
    @JvmField var sortOrder: Int = 0
    @JvmField var flags: Int = 0
    @JvmField var playCount: Int = 0
    @JvmField var folder: String = ""
    @JvmField var genre: String? = null

    @JvmField var lastUpdated: Long = -1
    @JvmField var lastChecked: Long = -1


    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // The exact-class check means a subclass instance never equals a Track2, even with
        // identical fields.
        if (other !is Track2 || Track2::class.java != other.javaClass) return false

        // Two tracks that differ only in lastUpdated or lastChecked are equal; nullable fields
        // compare with ==, so null equals null.
        return id == other.id &&
                name == other.name &&
                trackNo == other.trackNo &&
                filePath == other.filePath &&
                duration == other.duration &&
                bitrate == other.bitrate &&
                artist == other.artist &&
                albumArtist == other.albumArtist &&
                album == other.album &&
                playCount == other.playCount &&
                rating == other.rating &&
                folder == other.folder &&
                mediaType == other.mediaType &&
                sortOrder == other.sortOrder &&
                flags == other.flags &&
                genre == other.genre &&
                dateAdded == other.dateAdded &&
                dateModified == other.dateModified &&
                lastPlayed == other.lastPlayed &&
                sortAlbum == other.sortAlbum &&
                sortArtist == other.sortArtist
    }

    override fun hashCode(): Int {
        // Folds the same fields as equals, in the same order, with the usual 31 multiplier and 0
        // for null, so equal tracks hash alike. Changing a field while the track sits in a hash
        // set or map key changes its hash.
        var c = id.hashCode()

        c = 31 * c + name.hashCode()
        c = 31 * c + trackNo
        c = 31 * c + filePath.hashCode()
        c = 31 * c + duration
        c = 31 * c + bitrate
        c = 31 * c + artist.hashCode()
        c = 31 * c + (albumArtist?.hashCode() ?: 0)
        c = 31 * c + album.hashCode()
        c = 31 * c + playCount
        c = 31 * c + rating
        c = 31 * c + folder.hashCode()
        c = 31 * c + mediaType
        c = 31 * c + sortOrder
        c = 31 * c + flags
        c = 31 * c + (genre?.hashCode() ?: 0)
        c = 31 * c + dateAdded.hashCode()
        c = 31 * c + dateModified.hashCode()
        c = 31 * c + lastPlayed.hashCode()
        c = 31 * c + sortAlbum.hashCode()
        c = 31 * c + (sortArtist?.hashCode() ?: 0)

        return c
    }

    /**
     * Unlike equals, which needs every compared field to match, this defers to
     * Playable.Matcher2.isSameSource.
     */
    override fun matches(other: Track2?) = Playable.Matcher2.isSameSource(this, other)

    /**
     * A freshly built track prints as an empty string until name is set.
     */
    override fun toString() = name
}
