/*
 * Release record with a fixed id and mutable naming, artist, cover, year, label and date fields,
 * plus a key built from the artist and release names.
 */
package app.media

import app.helpers.TextUtils2
import app.support.KeyUtils
import java.util.Date
import provider.IdProvider

class Release(@JvmField val id: Long) : IdProvider {
    override fun getId(): Long = id

    @JvmField var name: String = ""
    @JvmField var sortName: String = ""
    @JvmField var subtitle: String? = ""
    @JvmField var artistName: String? = ""
    @JvmField var coverUrl: String? = null
    @JvmField var year: Int = 0
    @JvmField var label: String? = null
    @JvmField var releaseDate: Date = Date(0)

    /**
     * Joins the sanitized artist name, a dash and the sanitized release name; a null artistName
     * contributes an empty string instead.
     */
    fun buildKey(): String = KeyUtils.concat(if (artistName != null) TextUtils2.sanitizeFileName(artistName!!) else "", "-", TextUtils2.sanitizeFileName(name))

    /**
     * Compares everything except label; hashing uses only the id.
     */
    override fun equals(other: Any?): Boolean =
        other is Release &&
                id == other.id && name == other.name && subtitle == other.subtitle &&
                artistName == other.artistName && coverUrl == other.coverUrl &&
                year == other.year && releaseDate == other.releaseDate &&
                sortName == other.sortName

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
