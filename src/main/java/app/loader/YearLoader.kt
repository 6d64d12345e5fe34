package app.loader

import app.media.Track2
import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import query.QueryGroupBy

/**
 * One track row per year. The loader reads its own year-sorted query (yearQuery) and groups by its
 * sort fields; the query handed to load only decides the key the caller files the rows under.
 */
class YearLoader(private val database: GMDatabase, private val yearQuery: LibraryQuery) : QueryLoader<Track2> {
    override fun load(query: LibraryQuery): Flowable<out List<Track2>> {
        val groupFields = yearQuery.sortOrder?.fields ?: emptyList()
        val params = yearQuery.toParams().let { if (groupFields.isEmpty()) it else it.copy(groupBy = QueryGroupBy(groupFields)) }
        return database.trackDao().observeTracks(params)
    }
}
