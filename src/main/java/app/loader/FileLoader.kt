package app.loader

import app.media.Track2
import app.query.TrackColumn
import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import query.EmptyProjection
import query.QueryOrderBy
import query.QueryWhereClause
import query.QueryWhereGroup

/**
 * The library tracks whose file lies under a folder path, with the query's own condition and sort;
 * sortByDate sorts them newest-added first instead.
 */
class FileLoader(private val database: GMDatabase, private val sortByDate: Boolean, val path: String) : QueryLoader<Track2> {
    override fun load(query: LibraryQuery): Flowable<out List<Track2>> {
        val prefix = path.trimEnd('/') + "/"
        val inFolder = QueryWhereClause(TrackColumn.URI, "LIKE", "$prefix%")
        val where = if (query.source is EmptyProjection) QueryWhereGroup(listOf(inFolder), "AND")
            else QueryWhereGroup(listOf(query.source, inFolder), "AND")
        var params = query.toParams().copy(whereGroup = where)
        if (sortByDate) params = params.copy(orderBy = listOf(QueryOrderBy(TrackColumn.DATE_ADDED, true)))
        return database.trackDao().observeTracks(params)
    }
}
