/*
 * Podcast record with a fixed id and a mutable name, release date, feed url and author; equality
 * ignores feedUrl, and hashing uses only the id.
 */
package app.media

import java.util.Date
import provider.IdProvider

class Podcast(@JvmField val id: Long) : IdProvider {
    override fun getId(): Long = id

    @JvmField var name: String = ""
    /**
     * Defaults to the epoch, not null.
     */
    @JvmField var releaseDate: Date = Date(0)
    @JvmField var feedUrl: String? = null
    @JvmField var author: String? = null

    override fun equals(other: Any?): Boolean =
        other is Podcast && id == other.id && name == other.name &&
                releaseDate == other.releaseDate && author == other.author

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
