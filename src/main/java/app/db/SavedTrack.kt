package app.db

import androidx.sqlite.SQLiteStatement

/**
 * One track row read from a query step: its columns by name (text, or null for NULL), read when
 * built, so the statement may move on afterwards.
 */
class SavedTrack(statement: SQLiteStatement) {
    val values: Map<String, String?> = (0 until statement.getColumnCount()).associate { index ->
        statement.getColumnName(index) to if (statement.isNull(index)) null else statement.getText(index)
    }

    val id: Long get() = values["_id"]?.toLongOrNull() ?: values["id"]?.toLongOrNull() ?: -1L
}
