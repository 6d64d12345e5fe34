package app.browse

import app.media.Track2
import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase

/** The tracks matching a query; viewType is the library view the rows are shown in. */
class TrackLoader(private val database: GMDatabase, val viewType: Int) : QueryLoader<Track2> {
    override fun load(query: LibraryQuery): Flowable<out List<Track2>> =
        database.trackDao().observeTracks(query.toParams())
}
