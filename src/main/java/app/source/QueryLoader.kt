package app.source

import app.request.LibraryQuery
import io.reactivex.rxjava3.core.Flowable

/** Loads the rows of one kind of library item for a query, again whenever the data changes. */
interface QueryLoader<T> {
    fun load(query: LibraryQuery): Flowable<out List<T>>
}
