package app.support

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Uninterruptibles
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs when the future is done: resumes the waiting coroutine with its value, its failure, or
 * cancels it when the future was cancelled. kind is kept for the callers that pass one.
 */
class ListenerRunnable(
    @JvmField val kind: Int,
    private val future: ListenableFuture<*>,
    private val continuation: CancellableContinuation<Any?>
) : Runnable {
    override fun run() {
        if (future.isCancelled) {
            continuation.cancel(null)
            return
        }
        try {
            continuation.resume(Uninterruptibles.getUninterruptibly(future))
        } catch (e: ExecutionException) {
            continuation.resumeWithException(e.cause ?: e)
        }
    }
}
