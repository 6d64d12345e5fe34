package executors

import io.reactivex.rxjava3.schedulers.Schedulers

/** Runs work off the main thread, on RxJava's io scheduler. */
object BackgroundExecutor {
    @JvmStatic
    fun execute(task: Runnable) {
        Schedulers.io().scheduleDirect(task)
    }
}
