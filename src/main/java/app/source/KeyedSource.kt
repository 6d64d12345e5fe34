package app.source

import app.request.LibraryQuery
import io.reactivex.rxjava3.core.Flowable

/** A loader together with the key of the query it serves (see app.mapping.QueryKeys). */
class KeyedSource<K, T>(val key: K, val loader: QueryLoader<T>) {

    /** The loader's rows for the query. */
    fun observe(query: LibraryQuery): Flowable<out List<T>> = loader.load(query)
}
