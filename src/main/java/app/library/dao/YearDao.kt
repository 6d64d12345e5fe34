package app.library.dao

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.rxjava3.RxRoom
import androidx.room.util.getColumnIndex
import androidx.sqlite.SQLiteConnection
import app.media.YearRow
import app.query.TrackColumn
import io.reactivex.rxjava3.core.Flowable
import query.QueryBuilder
import query.QueryParams

/**
 * The years of the tracks table for the year list: the caller's query (its columns, order and
 * grouping, e.g. grouped by track_year) on "tracks", one [YearRow] per result row, observed again
 * whenever the tracks table changes.
 */
class YearDao(private val database: RoomDatabase) {

    fun getYears(params: QueryParams): Flowable<List<YearRow>> {
        val query = RoomSQLiteQuery.copyFrom(
            QueryBuilder.buildQuery(params, "tracks", listOf(TrackColumn.YEAR), null)
        ).toRoomRawQuery()
        return RxRoom.createFlowable(database, false, arrayOf("tracks")) { connection: SQLiteConnection ->
            val statement = connection.prepare(query.sql)
            try {
                query.getBindingFunction().invoke(statement)
                val yearColumn = getColumnIndex(statement, "track_year")
                val rows = ArrayList<YearRow>()
                while (statement.step()) {
                    // A row without a year (column missing or NULL) counts as year 0.
                    val year = if (yearColumn == -1 || statement.isNull(yearColumn)) 0 else statement.getInt(yearColumn)
                    rows.add(YearRow(year))
                }
                rows
            } finally {
                statement.close()
            }
        }
    }
}
