/*
 * Builds the album SQL from the query's params with QueryBuilder.albumsQuery and returns the album
 * DAO's observed Flowable of result lists for it.
 */
package app.browse

import app.media.Release
import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import query.QueryBuilder

/** The albums matching a query. */
class AlbumLoader(private val database: GMDatabase) : QueryLoader<Release> {
    override fun load(query: LibraryQuery): Flowable<out List<Release>> =
        database.albumDao().observeQuery(QueryBuilder.albumsQuery(query.toParams()))
}
