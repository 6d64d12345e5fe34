/*
 * Value holder for an artist image: url, description and an optional visitUrl, all three compared
 * for equality, with an id taken from the url's hash.
 */
package app.media

import provider.IdProvider

class ArtistArt(
    @JvmField val url: String,
    val description: String,
    val visitUrl: String?
) : IdProvider {

    override fun getId(): Long =
        url.hashCode().toLong()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArtistArt) return false
        return url == other.url && description == other.description && visitUrl == other.visitUrl
    }

    /**
     * A null visitUrl hashes as 0.
     */
    override fun hashCode(): Int = (url.hashCode().times(31) + description.hashCode()).times(31) + visitUrl.hashCode()

    override fun toString(): String = "ArtistArt(url=$url, description=$description, visitUrl=$visitUrl)"
}
