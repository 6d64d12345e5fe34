/*
 * Folder record with a fixed id and a mutable name, date and path; equality ignores the path, and
 * hashing uses only the id, which equal folders share.
 */
package app.media

import java.util.Date
import provider.IdProvider

class Folder(@JvmField val id: Long) : IdProvider {
    override fun getId(): Long = id

    @JvmField var name: String = ""
    @JvmField var date: Date = Date(0)
    @JvmField var path: String? = null

    override fun equals(other: Any?): Boolean =
        other is Folder && id == other.id && name == other.name && date == other.date

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
