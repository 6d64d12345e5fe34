/*
 * Serves in one of two roles, chosen by the constructor used. Built with a presenter and a review
 * manager, it handles completion of the review-info request and hands the result to the
 * presenter's view. Built with an Executor and a block, it acts as a resolver for the future
 * adapter and runs the block on that executor. Both fields are typed Any and cast where used, so
 * calling the other role's method throws ClassCastException.
 */
package app.callbacks2

import app.callbacks.SafeRunnable
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager as ReviewRequest
import androidx.concurrent.futures.CallbackToFutureAdapter as FutureSupport
import app.util.AppUtils
import app.work.CallbackRunnable
import androidx.concurrent.futures.DirectExecutor
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import prirelor.gmmp.ui.main.MainPresenter
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class ReviewFlowCallback : OnCompleteListener<ReviewInfo>, FutureSupport.Resolver<Any?> {
    // Either the presenter (review flow) or the executor (future resolver)
    val receiver: Any

    // Either the review request (review flow) or the block to run (future resolver)
    val callback: Any

    constructor(receiver: MainPresenter, callback: ReviewRequest) {
        this.receiver = receiver
        this.callback = callback
    }

    constructor(receiver: Executor, callback: () -> Any?) {
        this.receiver = receiver
        this.callback = callback
    }

    override fun attachCompleter(completer: FutureSupport.Completer<Any?>): Any {
        // The same flag goes to the cancellation listener and to the runnable, so a cancelled
        // future is visible to the block runner. The listener runs directly on the cancelling
        // thread.
        val cancelled = AtomicBoolean(false)
        val cancelListener = SafeRunnable(cancelled, 5)
        completer.addCancellationListener(cancelListener, DirectExecutor.INSTANCE)
        @Suppress("UNCHECKED_CAST")
        val block = callback as () -> Any?
        (receiver as Executor).execute(CallbackRunnable(cancelled, completer, block))
        return Unit
    }

    override fun onComplete(task: Task<ReviewInfo>) {
        val presenter = receiver as MainPresenter
        // On success the manager and the ReviewInfo go to the view, and nothing happens if the
        // view is null. On failure the exception is logged.
        if (task.isSuccessful) {
            val result = task.result
            presenter.view?.showTrackDetails(callback as ReviewRequest, result)
        } else {
            AppUtils.logError(presenter, "Error requesting review flow", task.exception)
        }
    }
}
