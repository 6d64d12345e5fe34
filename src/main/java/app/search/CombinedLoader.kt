package app.search

import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import query.QueryBuilder

/**
 * Artists, albums and tracks for one query in a single list (artists first), as a search shows
 * them; each kind gives at most perKindLimit rows (0: no limit).
 */
class CombinedLoader(private val database: GMDatabase, val perKindLimit: Int) : QueryLoader<Any> {
    override fun load(query: LibraryQuery): Flowable<out List<Any>> {
        val params = query.toParams(perKindLimit)
        val artists = database.artistDao().observeAlbumArtists(QueryBuilder.artistsQuery(params, null))
        val albums = database.albumDao().observeQuery(QueryBuilder.albumsQuery(params))
        val tracks = database.trackDao().observeTracks(params)
        return Flowable.combineLatest(artists, albums, tracks) { a, b, c -> a + b + c }
    }
}
