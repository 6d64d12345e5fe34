/*
 * Connects a work spec's combined constraint flow to a tracker. collectConstraints suspends for as
 * long as the flow runs, and each state it delivers reaches updateState together with the spec.
 */
package work.constraints

import app.work.model.WorkSpec
import kotlinx.coroutines.flow.FlowCollector

internal class WorkConstraintsCollector(
    private val controller: ConstraintTracker,
    private val workSpec: WorkSpec,
    private val tracker: ConstraintsTracker
) {
    suspend fun collectConstraints() {
        controller.observeConstraints(workSpec).collect(TrackerEmitter(tracker, workSpec))
    }

    private class TrackerEmitter(
        private val tracker: ConstraintsTracker,
        private val workSpec: WorkSpec
    ) :
        FlowCollector<ConstraintState> {
        /**
         * The flow is built with distinctUntilChanged, so consecutive equal states never reach the
         * tracker twice.
         */
        override suspend fun emit(value: ConstraintState) {
            tracker.updateState(workSpec, value)
        }
    }
}
