package app.media

import java.util.Date
import provider.IdProvider

class Folder(override val id: Long) : IdProvider {
    var name: String = ""
    var date: Date = Date(0)
    var path: String? = null

    override fun equals(other: Any?): Boolean =
        other is Folder && id == other.id && name == other.name && date == other.date

    /**
     * Hash uses only id; path takes no part in equality.
     */
    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
