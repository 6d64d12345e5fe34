package app.media

/** A one-element list holding the given value. */
fun <T> wrapInList(value: T): List<T> = java.util.Collections.singletonList(value)
