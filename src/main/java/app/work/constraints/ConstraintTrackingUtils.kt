/*
 * Checks a work spec's constraints by waiting for the first progress state among its transformed
 * constraint states.
 */
@file:JvmName("ConstraintTrackingUtils")

package app.work.constraints

import app.work.Logger2
import kotlinx.coroutines.flow.first
import work.constraints.ConstraintTracker
import work.model.WorkSpec

internal val TAG = Logger2.tag("ConstraintTrkngWrkr")

internal suspend fun runConstraintCheck(tracker:ConstraintTracker, spec:WorkSpec):Int {
	val states = tracker.observeConstraints(spec)
	val block = constraintBlock(spec)
	val transformed = transformFlow(block,
			states
	)
	val progress = ProgressFlow(transformed)
	// Suspends until the first Progress value arrives, and throws if the flow ends without one.
	val result = progress.first()
	return result.count
}
