package ig

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** Where repeating tasks of the screens run. */
object TaskSchedulers {
    @JvmStatic
    val periodic: Scheduler
        get() = Schedulers.computation()
}
