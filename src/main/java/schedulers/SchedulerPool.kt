/*
 * Each read returns RxJava's shared io or computation scheduler; nothing here creates or shuts one
 * down.
 */
package schedulers

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** The shared Rx schedulers, as properties. */
object SchedulerPool {
    @JvmStatic
    val io: Scheduler
        get() = Schedulers.io()

    @JvmStatic
    val computation: Scheduler
        get() = Schedulers.computation()
}
