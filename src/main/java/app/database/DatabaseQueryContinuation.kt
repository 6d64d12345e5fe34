package app.database

import N0.s_2
import Y0.a_2

internal suspend fun <R> s_2.query(
    block: (@JvmSuppressWildcards a_2).() -> R?
): R {
    // A null result throws EmptyResultSetException instead of being returned.
    return Ba.a_2.x(this, true, false, block)
        ?: throw EmptyResultSetException("Query returned empty result set.")
}
