package app.rxcoroutine

import io.reactivex.rxjava3.functions.Cancellable
import kotlinx.coroutines.Job

/** Cancels the coroutine when the Rx subscription is disposed. */
class CoroutineCancellable(private val job: Job) : Cancellable {
    override fun cancel() {
        job.cancel()
    }
}
