package app.genres

import app.media.Artist
import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import query.QueryBuilder

/** The genres matching a query (the genre DAO maps its rows to app.media.Artist). */
class GenreLoader(private val database: GMDatabase) : QueryLoader<Artist> {
    override fun load(query: LibraryQuery): Flowable<out List<Artist>> =
        database.genreDao().observeGenres(QueryBuilder.genresQuery(query.toParams()))
}
