package app.composers

import app.media.Folder
import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import query.QueryBuilder

/** The composers matching a query (the composer DAO maps its rows to app.media.Folder); viewType is the library view the rows are shown in. */
class ComposerLoader(private val database: GMDatabase, val viewType: Int) : QueryLoader<Folder> {
    override fun load(query: LibraryQuery): Flowable<out List<Folder>> =
        database.composerDao().observeComposers(QueryBuilder.composersQuery(query.toParams()))
}
