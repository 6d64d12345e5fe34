package app.database

/** A query that must find a row found none. */
class EmptyResultSetException(message: String) : RuntimeException(message)
