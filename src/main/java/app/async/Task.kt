package app.async

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single

/**
 * A one-shot piece of work that yields one value, over an Rx [Single]. Nothing runs until a
 * subscriber comes (see app.disposal.scoped.ScopedTask).
 */
open class Task<T : Any>(val single: Single<T>) {

    /** The steps after this one, and the result, run on [scheduler]. */
    fun scheduleOn(scheduler: Scheduler): Task<T> = Task(single.observeOn(scheduler))

    companion object {
        /** A task that yields [value]. */
        @JvmStatic
        fun <T : Any> of(value: T): Task<T> = Task(Single.just(value))
    }
}
