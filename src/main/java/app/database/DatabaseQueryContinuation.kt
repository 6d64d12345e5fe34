/*
 * Runs a Room block through performSuspending and throws EmptyResultSetException when it yields
 * null, so callers always get a non-null R.
 */
package app.database

import androidx.sqlite.SQLiteConnection
import androidx.room.util.performSuspending
import androidx.room.RoomDatabase

internal suspend fun <R> RoomDatabase.query(
    block: (@JvmSuppressWildcards SQLiteConnection).() -> R?
): R {
    return performSuspending(this, true, false, block)
        ?: throw EmptyResultSetException("Query returned empty result set.")
}
