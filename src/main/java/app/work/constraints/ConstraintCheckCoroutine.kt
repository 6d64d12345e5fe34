/*
 * Builds a suspend block that, once launched in a coroutine scope, runs the delegate worker
 * through the tracking worker with the given tracker and work spec.
 */
package app.work.constraints

import androidx.work.ListenableWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import kotlinx.coroutines.CoroutineScope
import work.constraints.ConstraintTracker
import work.model.WorkSpec

internal fun constraintCheckCoroutine(
	worker:ConstraintTrackingWorker, delegate:ListenableWorker, ConstraintTracker:ConstraintTracker, spec:WorkSpec):suspend CoroutineScope.() -> Any? = {
	worker.runWorker(
		delegate,
		ConstraintTracker,
		spec
	)
}
