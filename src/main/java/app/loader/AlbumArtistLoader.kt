/*
 * Turns a library query into parameters, builds the album-artist SQL from them, and returns the
 * artist DAO's Flowable of Podcast rows for it.
 */
package app.loader

import app.media.Podcast
import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import query.QueryBuilder

/** The album artists matching a query. */
class AlbumArtistLoader(private val database: GMDatabase) : QueryLoader<Podcast> {
    override fun load(query: LibraryQuery): Flowable<out List<Podcast>> =
        database.artistDao().observeAlbums(QueryBuilder.albumArtistsQuery(query.toParams()))
}
