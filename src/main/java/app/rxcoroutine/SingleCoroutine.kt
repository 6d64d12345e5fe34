package app.rxcoroutine

import app.coroutine.BaseCoroutine
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import kotlinx.coroutines.CancellationException
import kotlin.coroutines.CoroutineContext

/** A coroutine whose result is a Single's: its value succeeds the emitter, its failure fails it. */
class SingleCoroutine<T : Any>(
    parentContext: CoroutineContext,
    private val emitter: SingleEmitter<T>
) : BaseCoroutine<T>(parentContext) {
    override fun onCompleted(value: T) {
        try {
            emitter.onSuccess(value)
        } catch (e: Throwable) {
            RxJavaPlugins.onError(UndeliverableException(e))
        }
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // A failure after the Single was disposed has nobody to go to: it goes to the Rx error
        // handler, unless it is the cancellation itself.
        if (!emitter.tryOnError(cause) && !handled && cause !is CancellationException) {
            RxJavaPlugins.onError(UndeliverableException(cause))
        }
    }
}
