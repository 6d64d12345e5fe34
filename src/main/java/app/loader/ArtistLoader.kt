package app.loader

import app.media.Episode
import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import query.QueryBuilder

/** The artists matching a query; viewType is the library view the rows are shown in. */
class ArtistLoader(private val database: GMDatabase, val viewType: Int) : QueryLoader<Episode> {
    override fun load(query: LibraryQuery): Flowable<out List<Episode>> =
        database.artistDao().observeAlbumArtists(QueryBuilder.artistsQuery(query.toParams(), null))
}
