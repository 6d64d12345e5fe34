package app.async.background

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** Where tasks do their background work. */
object TaskSchedulers {
    /** Blocking work: files, database, network. */
    @JvmField
    val BACKGROUND: Scheduler = Schedulers.io()

    /** Where repeating tasks of the screens run. */
    @JvmStatic
    val periodic: Scheduler
        get() = Schedulers.computation()
}
