package app.media

import provider.IdProvider

/** One value of a tag as a list row (a year of the library): its row id and the value as text. */
class Metadata(@JvmField val rowId: Long, val value: String) : IdProvider {
    override fun getId(): Long = rowId

    override fun toString(): String = value
}
