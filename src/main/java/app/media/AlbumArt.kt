/*
 * Value holder for an album image: a url plus a description, equal when both match, with an id
 * derived from the url.
 */
package app.media

import provider.IdProvider

class AlbumArt(
    @JvmField val url: String,
    val description: String
) : IdProvider {

    /**
     * The same url gives the same id even when the descriptions differ.
     */
    override fun getId(): Long =
        url.hashCode().toLong()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumArt) return false
        return url == other.url && description == other.description
    }

    override fun hashCode(): Int = (url.hashCode().times(31) + description.hashCode()).times(31)

    override fun toString(): String = "AlbumArt(url=$url, description=$description, visitUrl=null)"
}
