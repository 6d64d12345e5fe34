package sf

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.functions.Function

/** The values of [source], each mapped by [mapper]. */
class ObservableMapper<T : Any, R : Any>(private val source: Observable<T>, private val mapper: Function<in T, out R>) : Observable<R>() {
    override fun subscribeActual(observer: Observer<in R>) = source.map(mapper).subscribe(observer)
}
