package app.media

import java.util.Date
import provider.IdProvider

class Podcast(override val id: Long) : IdProvider {
    var name: String = ""
    var releaseDate: Date = Date(0)
    var feedUrl: String? = null
    var author: String? = null

    override fun equals(other: Any?): Boolean =
        other is Podcast && id == other.id && name == other.name &&
                releaseDate == other.releaseDate && author == other.author

    /**
     * Hash uses only id; equals also checks name, releaseDate and author, but never feedUrl.
     */
    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
