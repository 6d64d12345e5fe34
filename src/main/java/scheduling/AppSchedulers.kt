package scheduling

import executors.BackgroundExecutor
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executor

/**
 * The app's executors: [executor] runs work off the main thread (BackgroundExecutor); the
 * screens' background work runs on [background].
 */
object AppSchedulers {
    @JvmField
    val executor: Executor = Executor { task -> BackgroundExecutor.execute(task) }

    @JvmStatic
    val background: Scheduler
        get() = Schedulers.io()
}
