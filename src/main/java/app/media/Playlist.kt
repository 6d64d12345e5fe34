/*
 * Playlist record with a fixed id and a mutable name and description, all compared in equals;
 * hashing uses only the id, which equal playlists share.
 */
package app.media

import provider.IdProvider

class Playlist(@JvmField val id: Long) : IdProvider {
    override fun getId(): Long = id

    @JvmField var name: String = ""
    @JvmField var description: String = ""

    override fun equals(other: Any?): Boolean =
        other is Playlist && id == other.id && name == other.name && description == other.description

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
