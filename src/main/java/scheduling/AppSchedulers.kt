package scheduling

import executors.BackgroundExecutor
import java.util.concurrent.Executor

/** The app's executors: [executor] runs work off the main thread (BackgroundExecutor). */
object AppSchedulers {
    @JvmField
    val executor: Executor = Executor { task -> BackgroundExecutor.execute(task) }
}
