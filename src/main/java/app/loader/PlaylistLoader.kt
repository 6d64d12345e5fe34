package app.loader

import app.media.Playlist
import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import query.QueryBuilder

/** The playlist files matching a query; viewType is the library view the rows are shown in. */
class PlaylistLoader(private val database: GMDatabase, val viewType: Int) : QueryLoader<Playlist> {
    override fun load(query: LibraryQuery): Flowable<out List<Playlist>> =
        database.playlistDao().observePlaylistFilesQuery(QueryBuilder.playlistFileQuery(query.toParams()))
}
