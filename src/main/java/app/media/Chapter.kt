/*
 * Mutable playable segment of a file, given by a path, a sample range and an offset array. Callers
 * set the fields directly and the interface getters return them, while album, artist and lyrics
 * are always empty or null.
 */
package app.media

import provider.CountProvider
import provider.IdProvider
import provider.IntArraySource

class Chapter : IdProvider, Playable, CountProvider, IntArraySource {
    @JvmField var id: Long = 0
    override fun getId(): Long = id
    @JvmField var name: String? = null
    override fun getName(): String? = name
    @JvmField var trackNo: Int = 0
    override fun getTrackNo(): Int = trackNo
    @JvmField var path: String? = null
    override fun getPath(): String? = path
    @JvmField var duration: Int = 0
    override fun getDuration(): Int = duration
    @JvmField var startSample: Int = 0
    @JvmField var endSample: Int = 0
    @JvmField var offsets: IntArray? = null
    @JvmField var discNumber: Int = 0
    @JvmField var genres: List<*>? = null
    @JvmField var bitrate: Int = 0
    @JvmField var year: Int = 0
    override fun getAlbum(): String = ""
    override fun getArtist(): String = ""
    override fun getLyrics(): String? = null

    /**
     * Returns the offsets array itself, which is null until set.
     */
    override val indices: IntArray?
        get() = offsets

    /**
     * Reports endSample as the count.
     */
    override val count: Int
        get() = endSample

    /**
     * True only when v is non-null and its filePath equals path.
     */
    override fun matches(v: Track2?): Boolean = Playable.Matcher2.isSameSource(this, v)

    /**
     * Offsets compare by content, and two null arrays count as equal; discNumber, genres, bitrate
     * and year are ignored, and hashCode uses the same fields as equals.
     */
    override fun equals(other: Any?): Boolean =
        other is Chapter && id == other.id && name == other.name && path == other.path &&
                trackNo == other.trackNo && duration == other.duration &&
                startSample == other.startSample && endSample == other.endSample &&
                offsets.contentEquals(other.offsets)

    override fun hashCode(): Int =
        listOf(id, name, path, trackNo, duration, startSample, endSample).hashCode() * 31 +
                offsets.contentHashCode()

    override fun toString(): String = name.toString()
}
