/*
 * Track already resolved against a cue sheet, adding the cue track number and index array, which
 * the count and int-array interfaces expose.
 */
package app.media

import app.helpers.LogTagged
import provider.CountProvider
import provider.IntArraySource

class CueTrack(id: Long) : Track(id), IntArraySource, CountProvider, LogTagged {
    @JvmField var cueTrackNo: Int = 0
    @JvmField var cueIndexes: IntArray? = null

    override val indices: IntArray?
        get() = cueIndexes

    override val count: Int
        get() = cueTrackNo

    /**
     * Returns itself, so resolving twice leaves both the object and the cache untouched.
     */
    override fun loadCues(cueCache: HashMap<String, Any>?): Track = this

    /**
     * Checks the cue fields and only some Track fields; rating, year, bitrate and dates are
     * ignored.
     */
    override fun equals(other: Any?): Boolean =
        other is CueTrack && id == other.id && name == other.name &&
                duration == other.duration && discNo == other.discNo &&
                fallbackTrackNo == other.fallbackTrackNo &&
                trackNoOverride == other.trackNoOverride &&
                fileOffset == other.fileOffset &&
                artist == other.artist && lyrics == other.lyrics &&
                trackNo == other.trackNo && album == other.album &&
                cueTrackNo == other.cueTrackNo &&
                cueIndexes.contentEquals(other.cueIndexes)
}
