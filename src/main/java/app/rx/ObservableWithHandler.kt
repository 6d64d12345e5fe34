package app.rx

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/** [source] with each item passed through [handler]. */
class ObservableWithHandler(private val source: Single<Any>, private val handler: Function<Any, Any>) {
    /** The handled stream, delivering on [scheduler]. */
    fun observeOn(scheduler: Scheduler): Single<Any> = source.map(handler).observeOn(scheduler)
}
