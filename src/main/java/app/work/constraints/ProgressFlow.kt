/*
 * Narrows a flow of constraint states to its Progress states. Collecting it collects the source
 * flow through a wrapper that forwards only Progress values to the downstream collector and drops
 * every other state.
 */
package app.work.constraints

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import work.constraints.ConstraintState

internal class ProgressFlow(val flow:Flow<ConstraintState>):Flow<ConstraintState.Progress> {

	override suspend fun collect(collector:FlowCollector<ConstraintState.Progress>) = flow.collect(ProgressCollector<Any?>(collector))

	internal class ProgressCollector<T>(val collector:FlowCollector<ConstraintState.Progress>):FlowCollector<Any> {

		override suspend fun emit(value:Any) {
			// Passes on only the Progress states
			if (value is ConstraintState.Progress) {
				collector.emit(value)
			}
		}
	}
}
