/*
 * Turns a constraint tracker into a channel of ConstraintState values for one producer. Under the
 * tracker's lock, collect registers a listener. For the first listener it computes the state and
 * starts the tracker, and it sends the current state at once. When the channel closes, it
 * unregisters the listener and stops the tracker after the last one leaves.
 */
package app.state

import app.network.NetworkLogTags
import app.work.Logger2
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import work.constraints.ConstraintListener
import work.constraints.ConstraintState

class StateCollector(
    private val stateFlow: ConstraintController<Any>,
) {
    suspend fun collect(scope: ProducerScope<ConstraintState>) {
        val subscriber = Subscriber(stateFlow, scope.channel)
        val tracker = stateFlow.tracker
        synchronized(tracker.lock) {
            val added = tracker.subscribers.add(subscriber)
            if (!added) {
                return@synchronized
            }
            // Only the first listener triggers computeState and start, so later listeners reuse
            // the cached state.
            if (tracker.subscribers.size == 1) {
                tracker.state = tracker.computeState()
                Logger2.get().debug(
                    NetworkLogTags.TAG,
                    "${tracker.javaClass.simpleName}: initial state = ${tracker.state}"
                )
                tracker.start()
            }
            subscriber.onChanged(tracker.state)
        }
        // Removal and stop run under the same lock as registration, so a stop cannot interleave
        // with a first listener's start.
        scope.awaitClose {
            val tracker = stateFlow.tracker
            synchronized(tracker.lock) {
                val removed = tracker.subscribers.remove(subscriber)
                if (removed && tracker.subscribers.isEmpty()) {
                    tracker.stop()
                }
            }
        }
    }

    private class Subscriber(
        private val controller: ConstraintController<Any>,
        private val channel: SendChannel<ConstraintState>,
    ) : ConstraintListener<Any> {
        override fun onChanged(value: Any) {
            val state = if (controller.isSatisfied(value)) {
                ConstraintState.Constrained(controller.constraintId)
            } else {
                ConstraintState.Unconstrained
            }
            // trySend never suspends; a failed send drops that state.
            channel.trySend(state)
        }
    }
}
