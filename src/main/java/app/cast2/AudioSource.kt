/*
 * Wraps a Playable with the offset to start from and optional chapter offsets, and finds the
 * chapter boundaries on either side of that start. Equality and hashing use the playable's path,
 * the start and the chapter contents, not the Playable object itself.
 */
package app.cast2

import app.media.Chapter
import app.media.Playable

data class AudioSource(val playable: Playable, val startingPosition: Int, val chapters : IntArray?) {
    /**
     * Copied from the playable once, at construction, and left out of equals and hashCode.
     */
    var trackNo : Int
    var album: String?

    init {
        trackNo = playable.getTrackNo()
        album = playable.getAlbum()
    }

    /**
     * Chapter offsets are taken only when the playable is a Chapter; any other playable gets null.
     */
    constructor(startingPosition: Int, playable: Playable) : this(playable, startingPosition, (playable as? Chapter)?.offsets)

    /**
     * Returns the first entry, in array order, that is strictly greater than startingPosition. For
     * chapters [0, 60000, 120000] and a start of 60000 it returns 120000; with no match or no
     * chapters it returns Int.MAX_VALUE.
     */
    fun nextChapterPosition() : Int {
        var result : Int? = null
        chapters?.let { chapters ->
            for( chapter in chapters ) {
                if( chapter > startingPosition ) {
                    result = chapter
                    break
                }
            }
        }
        return result ?: Int.MAX_VALUE
    }

    /**
     * Scans from the end for the last entry at or below startingPosition. For [0, 60000, 120000]
     * and a start of 60000 it returns 60000; with no match or no chapters it returns 0.
     */
    fun previousChapterPosition() : Int {
        var result : Int? = null
        chapters?.let { chapters ->
            for( i in chapters.size - 1 downTo 0 ) {
                if( chapters[i] <= startingPosition ) {
                    result = chapters[i]
                    break
                }
            }
        }
        return result ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AudioSource

        // Two sources for the same path, start and chapter contents are equal even if their
        // Playable objects differ; contentEquals treats two null arrays as equal.
        return playable.getPath() == other.playable.getPath() &&
            startingPosition == other.startingPosition &&
            chapters.contentEquals(other.chapters)
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals; a null path contributes 0.
        var result = playable.getPath()?.hashCode() ?: 0
        result = 31 * result + startingPosition
        result = 31 * result + (chapters?.contentHashCode() ?: 0)
        return result
    }
}
