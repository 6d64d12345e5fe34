package app.dbutil

import androidx.sqlite.SQLiteStatement

/** The index of the result column with this name, or -1 when the statement has no such column. */
fun SQLiteStatement.getColumnIndex(name: String): Int = androidx.room.util.getColumnIndex(this, name)

/** The same lookup as [getColumnIndex], under the name the row readers use for optional columns. */
fun SQLiteStatement.findColumnIndex(name: String): Int = androidx.room.util.getColumnIndex(this, name)
