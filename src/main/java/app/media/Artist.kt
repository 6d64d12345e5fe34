package app.media

import java.util.Date
import provider.IdProvider

class Artist(override val id: Long) : IdProvider {
    var name: String = ""
    var date: Date = Date(0)

    override fun equals(other: Any?): Boolean =
        other is Artist && id == other.id && name == other.name && date == other.date

    /**
     * Hash uses only id, which equals also checks.
     */
    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
