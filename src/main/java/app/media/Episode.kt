/*
 * Episode record with a fixed id and a mutable name, description, date and media url; equality
 * skips mediaUrl, and hashing uses only the id, which equal episodes share.
 */
package app.media

import java.util.Date
import provider.IdProvider

class Episode(@JvmField val id: Long) : IdProvider {
    override fun getId(): Long = id

    @JvmField var name: String = ""
    @JvmField var description: String? = null
    @JvmField var date: Date = Date(0)
    @JvmField var mediaUrl: String? = null

    override fun equals(other: Any?): Boolean =
        other is Episode && id == other.id && name == other.name &&
                date == other.date && description == other.description

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
