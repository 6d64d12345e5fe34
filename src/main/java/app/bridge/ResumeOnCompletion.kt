/*
 * Passes the result of a finished Deferred on to a CallbackToFutureAdapter completer. A
 * cancellation becomes setCancelled, any other error becomes setException, and success passes on
 * the completed value.
 */
package app.bridge

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

class ResumeOnCompletion(
    private val continuation: CallbackToFutureAdapter.Completer<Any?>,
    private val deferred: Deferred<Any?>
) : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?)
    {
         if (throwable != null)
        {
            if (throwable is CancellationException)
                continuation.setCancelled()
            else
                continuation.setException(throwable)
        }
        else continuation.set(deferred.getCompleted())
    }
}
