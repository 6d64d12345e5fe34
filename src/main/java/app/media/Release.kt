package app.media

import app.helpers.TextUtils2
import app.support.KeyUtils
import java.util.Date
import provider.IdProvider

class Release(override val id: Long) : IdProvider {
    var name: String = ""
    var sortName: String = ""
    var subtitle: String = ""
    var artistName: String? = ""
    var coverUrl: String? = null
    var year: Int = 0
    var label: String? = null
    var releaseDate: Date = Date(0)

    /**
     * Joins the sanitized artist name (empty when artistName is null), "-" and the sanitized
     * release name through KeyUtils.c.
     */
    fun buildKey(): String = KeyUtils.c(if (artistName != null) TextUtils2.sanitizeFileName(artistName!!) else "", "-", TextUtils2.sanitizeFileName(name))

    override fun equals(other: Any?): Boolean =
        other is Release &&
                id == other.id && name == other.name && subtitle == other.subtitle &&
                artistName == other.artistName && coverUrl == other.coverUrl &&
                year == other.year && releaseDate == other.releaseDate &&
                sortName == other.sortName

    /**
     * Hash uses only id, which equals also compares, so equal releases always share a hash; label
     * is not part of equality.
     */
    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
