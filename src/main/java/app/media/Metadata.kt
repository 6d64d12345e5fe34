package app.media

import provider.IdProvider

/** One value of a tag as a list row (a year filter of the year list): its id and the value as text. */
abstract class Metadata : IdProvider {
    abstract fun getValue(): String
}
