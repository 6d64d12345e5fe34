package app.operators

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

/**
 * flatMap of a colour stream without a limit on the inner streams subscribed at once; [mapper]
 * returns the ObservableSource of colours each item is mapped to.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Observable<T>.flatMapUnbounded(mapper: (Any?) -> Any?): Observable<Int> =
    flatMap({ mapper(it) as ObservableSource<out Int> }, Int.MAX_VALUE)
