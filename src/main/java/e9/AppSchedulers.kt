package e9

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** Where the screens' background work runs. */
object AppSchedulers {
    @JvmStatic
    val background: Scheduler
        get() = Schedulers.io()
}
