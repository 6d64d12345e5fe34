package app.library.dao

import androidx.sqlite.SQLiteStatement

/** A DAO that turns the current row of a raw query's statement into its entity. */
interface LibraryQueryDao {
    fun readEntity(statement: SQLiteStatement): Any?
}
