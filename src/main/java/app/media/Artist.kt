/*
 * Artist record with a fixed id and a mutable name and date that start empty and at the epoch;
 * equality checks all three, but hashing uses only the id.
 */
package app.media

import java.util.Date
import provider.IdProvider

class Artist(@JvmField val id: Long) : IdProvider {
    override fun getId(): Long = id

    @JvmField var name: String = ""
    @JvmField var date: Date = Date(0)

    override fun equals(other: Any?): Boolean =
        other is Artist && id == other.id && name == other.name && date == other.date

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
